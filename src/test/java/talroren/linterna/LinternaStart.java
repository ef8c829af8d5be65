package talroren.linterna;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric, as the Android host, launches Linterna as the launcher does, and what
 * its screen shows is written to target/linterna.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinternaStart {

	/**
	 * setup() runs the activity through create, start and resume, so the decor view has been
	 * measured and laid out before its size is read below.
	 */
	@Test
	public void start() throws Exception {
		View screen = Robolectric.buildActivity(Linterna.class).setup().get().getWindow().getDecorView();
		// Bitmap.createBitmap throws IllegalArgumentException when the width or height is 0, so a
		// window that was never laid out fails the start here.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// This path is relative to the working directory, and FileOutputStream throws if the
		// target folder does not exist.
		File file = new File("target/linterna.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Linterna's screen: " + file.getAbsolutePath());
	}
}
