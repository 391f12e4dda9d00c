// Stand-in for the support library's RoundedBitmapDrawable (android.support.v4.c.a.f), written from
// this app's calls: a bitmap drawable; b() makes it draw as a circle.
package android.support.v4.c.a;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

public class f extends BitmapDrawable {

	private boolean circular;

	f(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public void b() {
		circular = true;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (!circular) {
			super.draw(canvas);
			return;
		}
		Rect bounds = getBounds();
		Path circle = new Path();
		circle.addCircle(bounds.exactCenterX(), bounds.exactCenterY(),
				Math.min(bounds.width(), bounds.height()) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(circle);
		super.draw(canvas);
		canvas.restore();
	}
}
