/*
 * Extends ImageView with fields for left and right state resources and positions. The private
 * setters store a resource and call invalidate to request a redraw, while onDraw draws only what
 * ImageView draws.
 */
package android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SpecialImageView extends ImageView{
    protected int rightRes=-1,leftRes=-1;
    protected int rightXPos,rightYPos,leftXPos,leftYPos;

    public SpecialImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    private void setRightStateRes(int res){
        rightRes = res;
        invalidate();
    }
    
    private void setLeftStateRes(int res){
        leftRes = res;
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
    }
}
