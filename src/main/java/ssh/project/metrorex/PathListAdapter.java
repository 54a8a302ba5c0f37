/*
 * Binds an array of strings to list rows that show bold text beside an icon, with alternating dark
 * grey backgrounds. The first row gets a red pin and later rows a blue marker. When the adapter is
 * built with alternatePath set, the last row's icon instead reflects the stored ALTERNATE_PATH
 * preference. All sizes are fractions of MainActivity.WIDTH.
 */
package ssh.project.metrorex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ssh.project.metrorex.utils.Constants;

public class PathListAdapter extends ArrayAdapter<String> {
	
	Context context; 
    int resourceId;
    String data[] = null;
    boolean alternatePath = false;
    
    public PathListAdapter(Context context, int resourceId, String[] data, boolean alternatePath) {
    	super(context, resourceId, data); 
    	this.resourceId = resourceId;
    	this.context = context;
    	this.data = data;
    	this.alternatePath = alternatePath;
    }
    
    
    /**
     * Every property is set on each call, including on recycled rows, so a reused row keeps no
     * previous icon or colour. The context must be an Activity for the inflater cast to work. With
     * WIDTH 1080, the icon box is 108 by 135 px and both paddings are 10 px.
     */
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        
    	if (row == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(resourceId, parent, false);
        }
        
        
        TextView item = (TextView)row.findViewById(R.id.txtInfo1);
        
        item.setText(data[position]);
        item.setTypeface(null, Typeface.BOLD);
        item.setPadding((int) (MainActivity.WIDTH * 0.01), 0, 0, 0);
        
 
        if(position % 2  == 0) 
            row.setBackgroundColor(Color.rgb(50, 50, 50));
        else
        	row.setBackgroundColor(Color.rgb(80, 80, 80));
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        		(int) (MainActivity.WIDTH * 0.10),
                (int) (MainActivity.WIDTH * 0.125));
        ImageView imgPath = (ImageView) row.findViewById(R.id.imgPath);
        imgPath.setLayoutParams(params);
        imgPath.setPadding((int) (MainActivity.WIDTH * 0.01), 0, 0, 0);
        
        if(position == 0)
            imgPath.setImageResource(R.drawable.pin_red);
        else
            imgPath.setImageResource(R.drawable.location_blue);
        
        // Checked after the pin/marker choice so that it overrides it: a one-element list with
        // alternatePath set gets this icon instead of the red pin. A stored 0 selects the rabbit;
        // any other value selects the snail.
        if(position == data.length - 1 && alternatePath){
        	SharedPreferences settings = context.getSharedPreferences(
    				Constants.APP_NAME, Context.MODE_PRIVATE);
        	int path = settings.getInt(Constants.ALTERNATE_PATH, 0);
        	if(path == 0)
        		imgPath.setImageResource(R.drawable.rabbit_white);
        	else
        		imgPath.setImageResource(R.drawable.snail_white);
        }
        	
        
        return row;
    }
    

}
