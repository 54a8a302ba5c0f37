/*
 * Map marker for a station. The Context constructor copies the station's map coordinates into pozX
 * and pozY, and setType then picks the marker bitmap, decoded from app resources, for a start,
 * finish, path, interchange or location point.
 */
package ssh.project.metrorex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ssh.project.metrorex.R;
import ssh.project.metrorex.info.Station;

public class CanvasPoint {
	public float pozX;
	public float pozY;
	public int type;
	public Bitmap icon;
	public final static int START = 0;
	public final static int FINISH = 1;
	public final static int PATH = 2;
	public final static int INTERCHANGE = 3;
	public final static int LOCATION = 4;
    Context ctx;
	
	public CanvasPoint()
	{
	}
	
	/**
	 * Needs ctx, so call it only on objects built with the Context constructor; a type outside 0
	 * to 4 is still stored but leaves icon as it was.
	 */
	public void setType(int type)
	{
	this.type=type;
	
	switch (type)
	{
	case START:
		this.icon=BitmapFactory.decodeResource(ctx.getResources(), R.drawable.pin_red);
		break;
	
	case FINISH:
		this.icon=BitmapFactory.decodeResource(ctx.getResources(), R.drawable.finish_flag);
		break;
	
	case PATH:
		this.icon=BitmapFactory.decodeResource(ctx.getResources(), R.drawable.location_green);
		break;
		
	case INTERCHANGE:
		this.icon=BitmapFactory.decodeResource(ctx.getResources(), R.drawable.location_blue);
		break;
		
	case LOCATION:
		this.icon=BitmapFactory.decodeResource(ctx.getResources(), R.drawable.location);
		break;	
		
	default:
		break;
	}
	}

	public CanvasPoint(Context ctx,Station stat)
	{
		this.ctx=ctx;
		this.pozX = stat.x_map;
		this.pozY = stat.y_map;
		
	}
	
}
