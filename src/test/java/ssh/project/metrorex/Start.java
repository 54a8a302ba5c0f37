/*
 * Makes no assertion. It builds the activity, runs the looper six seconds so the splash is gone,
 * and draws the window's decor view into a bitmap with native graphics. It then writes the bitmap
 * to target/metrorex.png and prints the absolute path. The relative path resolves against the
 * test's working directory.
 */
package ssh.project.metrorex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as the phone's launcher does, lets the splash pass and saves a picture of the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Six seconds is past the splash, so the picture shows the map screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		View screen = activity.getWindow().getDecorView();
		// The decor view's measured size sets the picture size.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/metrorex.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println(png.getAbsolutePath());
	}
}
