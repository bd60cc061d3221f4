/*
 * Applies messages to one AdContainerView, acting only when matchesView accepts the message. Mode
 * 0 toggles visibility from the visible flag. Mode 1 sets position and size from x, y, width and
 * height. Other modes load the image file named by filepath.
 */
package app.adcolony;

import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;

public final class ViewUpdater implements MessageHandler {
	public final int mode;
	public final AdContainerView view;

	public ViewUpdater(final AdContainerView containerView, final int updateMode) {
		mode = updateMode;
		view = containerView;
	}

	@Override
	public final void apply(final AdMessage message) {
		switch (mode) {
			case 0:
				if (AdContainerView.matchesView(view, message))
					if (message.data.getBoolean("visible"))
						view.setVisibility(View.VISIBLE);
					else
						view.setVisibility(View.INVISIBLE);
				break;

			case 1:
				if (AdContainerView.matchesView(view, message)) {
					final AdJsonObject data = message.data;
					view.containerX = data.getInt("x");
					view.containerY = data.getInt("y");
					view.viewWidth = data.getInt("width");
					view.viewHeight = data.getInt("height");

					// With touch enabled the size is recomputed. For example, height 50, scale 2
					// and a drawable 20 wide by 25 high give imageScale 4, so the view becomes 80
					// wide and 100 high.
					if (view.isTouchEnabled) {
						final float scale = LaunchInfo.getScale();

						// Resize to the scaled height while keeping the drawable's aspect ratio
						final float imageScale = (view.viewHeight * scale) / view.getDrawable().getIntrinsicHeight();
						view.viewHeight = (int) (view.getDrawable().getIntrinsicHeight() * imageScale);
						view.viewWidth = (int) (view.getDrawable().getIntrinsicWidth() * imageScale);

						// The given x and y then mark the bottom-right corner, so the origin moves
						// left and up by the new size.
						view.containerX = view.containerX - view.viewWidth;
						view.containerY = view.containerY - view.viewHeight;
					}

					// The cast requires FrameLayout params. The margins place the view, and
					// setLayoutParams applies the new size.
					final FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) view.getLayoutParams();
					layout.setMargins(view.containerX, view.containerY, 0, 0);
					layout.width = view.viewWidth;
					layout.height = view.viewHeight;
					view.setLayoutParams(layout);
				}
				break;

			case 2:
			default:
				if (AdContainerView.matchesView(view, message)) {
					// The path is stored in adId before it is loaded as a file URI.
					view.adId = message.data.getString("filepath");
					view.setImageURI(Uri.fromFile(new File(view.adId)));
				}
				break;
		}
	}
}
