package ru.dorberio.allosetia;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Keeps the drawable's aspect ratio by shrinking one measured dimension so the image fits inside
 * the space the parent offers.
 */
public class ResizableImageView extends ImageView {
  public ResizableImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ResizableImageView(Context context) {
    super(context);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Get the current drawable from this widget
    Drawable drawable = getDrawable();
    // Don't bother resizing if there is no image, or an image without a width or height
    if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
      // The sizes the parent offers are taken as they are.
      super.setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
      return;
    }
    // Get the original image dimensions
    int imageHeight = drawable.getIntrinsicHeight();
    int imageWidth = drawable.getIntrinsicWidth();
    // Get the width and height that we are allowed to fill
    int width = View.MeasureSpec.getSize(widthMeasureSpec);
    int height = View.MeasureSpec.getSize(heightMeasureSpec);
    // Get the dimension ratios
    float imageRatio = imageHeight > 0? (float) imageWidth / imageHeight : 0;
    float desiredRatio = height > 0? (float) width / height : 0;
    // If the image needs to be shrunk in height
    if (imageRatio >= desiredRatio) {
      // The ratio check ensures that the resulting height does not exceed the available height.
      // Example: a 200x100 image in 300x300 gives height 100*300/200 = 150.
      height = imageHeight * width / imageWidth;
    }
    // Otherwise the image needs to be shrunk in width
    else {
      // Reached only when imageRatio < desiredRatio, which implies height > 0.
      width = imageWidth * height / imageHeight;
    }
    // Set the new measurements
    setMeasuredDimension(width, height);
  }

}
