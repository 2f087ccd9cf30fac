/*
 * Draws a round equalizer-style knob: a 240-degree arc track, a filled arc up to the current
 * progress, an inner disc, a tick at the progress angle, minus and plus bitmaps at the two arc
 * ends, a label at the bottom and a dB text in the centre. onMeasure sizes the view from the
 * application's screen width and also sets the arc size that every draw step uses. drawPlusMinus
 * computes the minus and plus hit rectangles while drawing, and onTouchEvent reads them, so hits
 * follow the last drawn layout. Touches never change progress; they report it to a
 * ProgressButtonListener, which has to call setProgress to move the knob.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galsaza.app.WAApplication;

import config.ThemeConfig;

public class CircleSeekbar extends View {
    private int progress = 0;// 当前圆弧的位置
    private int maxProgress = 100;// 圆弧最大值

    ProgressButtonListener listener;
    private Paint numberPaint;
    RectF numberRectF;
    private Paint labelPaint;
    RectF lableRectF;
    private Paint minusPaint;
    RectF minusRectF;
    private Paint plusPaint;
    RectF plusRectF;
    private Paint innerCirclePaint;
    private Paint progressBackPaint;
    private Paint progressForPaint;
    private Paint linePaint;
    RectF progressBackRectF;
    RectF progressForRectF;
    Bitmap bmpMinus;
    Bitmap bmpPlus;
    int plusColor;
    int minusColor;
    /**
     * Angles follow Canvas.drawArc, where 0 degrees points right and angles grow clockwise. So
     * -210 starts at the lower left (150 degrees), and a 240-degree sweep ends at the lower right
     * (30 degrees), leaving a 120-degree gap at the bottom.
     */
    int startProgressAngle = -210;
    int sweepProgressAngle = 240;
    int width = 0;
    int height = 0;
    /**
     * Side length of the square that bounds the arc, so the arc radius is half of it. onMeasure
     * overwrites it with four fifths of the width, replacing any value set through
     * setProgressRadiu at the next measure.
     */
    float radiu = 400;
    int progressBackColor;
    int progressForColor;
    String strLabel;
    boolean bTouch = true;
    /**
     * Chooses the progress-to-dB mapping in drawdBValue: false centres 0 dB on 5, while true shows
     * 0 dB for both 6 and 7.
     */
    boolean bMode2 = false;
    /**
     * Copy of the value given to setProgress, read only for the centre text; unlike progress, it
     * is never clamped to maxProgress.
     */
    private int dBValue;//单位db
    /**
     * Each shorter constructor chains to the three-argument one, which already runs init, and then
     * runs init again itself; init only builds new Paint and RectF objects, so the repeated runs
     * end in the same state.
     */
    public CircleSeekbar(Context context) {
        this(context, null);
        this.context = context;
        init();
    }
    private Context context;
    public CircleSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        init();
    }

    public CircleSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }
    /**
     * The two arcs and the tick use 10-pixel strokes, and the progress arc and the tick take the
     * theme colour. setProgressBackColor and setProgressForColor can recolour the arcs later, but
     * nothing here recolours the tick.
     */
    private void init() {
        progressBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressBackPaint.setStyle(Paint.Style.STROKE);
        progressBackPaint.setStrokeWidth(10);
        progressBackPaint.setColor(Color.LTGRAY);
        progressForPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressForPaint.setStyle(Paint.Style.STROKE);
        progressForPaint.setStrokeWidth(10);
        progressForPaint.setColor(ThemeConfig.themeColor);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(10);
        linePaint.setColor(ThemeConfig.themeColor);
        innerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerCirclePaint.setStyle(Paint.Style.FILL);
        innerCirclePaint.setColor(Color.parseColor("#ededee"));
        plusPaint = new Paint();
        plusPaint.setStyle(Paint.Style.FILL);
        plusPaint.setStrokeWidth(6);
        plusPaint.setColor(Color.LTGRAY);
        plusPaint.setTextSize(100);
        plusPaint.setTextAlign(Paint.Align.CENTER);
        minusPaint = new Paint();
        minusPaint.setStyle(Paint.Style.FILL);
        minusPaint.setStrokeWidth(6);
        minusPaint.setColor(Color.LTGRAY);
        minusPaint.setTextSize(100);
        minusPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint = new Paint();
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setStrokeWidth(6);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextSize(60);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint = new Paint();
        numberPaint.setStyle(Paint.Style.FILL);
        numberPaint.setStrokeWidth(6);
        numberPaint.setColor(Color.parseColor("#8b8b8c"));
        numberPaint.setTextSize(80);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        progressBackRectF = new RectF(0,0,0,0);
        progressForRectF = new RectF(0,0,0,0);

    }
    /**
     * Does not invalidate, so the new mapping shows only at the next redraw, for example after
     * setProgress.
     */
    public void setMode2(boolean bInit){
        bMode2 = bInit;
    }
    /**
     * When false, onTouchEvent consumes every event without reporting presses.
     */
    public void setbTouch(boolean bTouch){
        this.bTouch = bTouch;
        invalidate();
    }
    /**
     * 获取圆弧进度
     *
     * @return
     */
    public int getProgress() {
        return progress;
    }

    /**
     * 设置起始角度
     *
     * @param startProgressAngle
     */
    public void setStartAngle( int startProgressAngle) {
        this.startProgressAngle = startProgressAngle;
        invalidate();
    }
    /**
     * 设置可显示角度，360是圆形
     *
     * @param sweepProgressAngle
     */
    public void setSweepAngle( int sweepProgressAngle) {
        this.sweepProgressAngle = sweepProgressAngle;
        invalidate();
    }
    /**
     * 设置进度条背景颜色
     *
     * @param progressBackColor
     */
    public void setProgressBackColor( int progressBackColor) {
        this.progressBackColor = progressBackColor;
        progressBackPaint.setColor(this.progressBackColor);
        invalidate();
    }
    /**
     * 设置进度条进度颜色
     *
     * @param progressForColor
     */
    public void setProgressForColor( int progressForColor) {
        this.progressForColor = progressForColor;
        progressForPaint.setColor(this.progressForColor);
        invalidate();
    }
    /**
     * 设置加号颜色
     *
     * @param plusColor
     */
    public void setPlusColor( int plusColor) {
        this.plusColor = plusColor;
        plusPaint.setColor(this.plusColor);
        invalidate();
    }
    /**
     * 设置减号颜色
     *
     * @param minusColor
     */
    public void setMinusColor( int minusColor) {
        this.minusColor = minusColor;
        minusPaint.setColor(this.minusColor);
        invalidate();
    }
    /**
     * 设置圆弧大小
     *
     * @param radiu
     */
    public void setProgressRadiu( int radiu) {
        this.radiu = radiu;
        invalidate();
    }

    /**
     * 设置进度
     *
     * @param progress
     */
    public void setProgress( int progress) {
        // Stores the value unchecked; currSweepRadius applies the clamp to maxProgress during
        // drawing.
        this.progress = progress;
        this.dBValue = progress;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }
    public void setLabel(String label) {
        this.strLabel = label;
        invalidate();
    }
    public void setBmpMinus(Bitmap bmpMinus){
        this.bmpMinus = bmpMinus;
        invalidate();
    }
    public void setBmpPlus(Bitmap bmpPlus){
        this.bmpPlus = bmpPlus;
        invalidate();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The parent's measure specs are ignored: the view is always half the screen width wide
        // and 1.3 times that tall, so a 1080-pixel screen gives 540 by 702.
        int w = WAApplication.instance.screenWidth/2;
        int h = (int)(w*1.3F);
        setMeasuredDimension(w,h);
        width = w;
        height = h;
        // With w = 540 and h = 702, radiu becomes 432. The arc box then spans 54..486 horizontally
        // and 135..567 vertically, centred on (270, 351), the same point as width/2, height/2 that
        // drawLine and drawPlusMinus translate to.
        radiu = width*4/5;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The call order sets the layering: track, progress arc, inner disc, bitmaps, texts, and
        // the tick on top. The disc (radius 0.38 × 540 = 205) stays inside the inner edge of the
        // 10-pixel arc (radius 216).
        canvas.save();
        drawProgressBackColor(canvas);
        drawProgress(canvas);
        drawInnerCircle(canvas);
        drawPlusMinus(canvas);
        drawLable(canvas);
        drawdBValue(canvas);
        drawLine(canvas);
        canvas.restore();
    }

    /**
     * Draws a radial tick from half to the full 0.48 × radiu distance from the centre, pointing at
     * the current end of the progress arc. The endpoints are negated because
     * calculatePointPosition returns the point opposite the arc position.
     */
    private void drawLine(Canvas canvas) {
        canvas.save();
        int angle = currSweepRadius();
        float[] pos = calculatePointPosition(angle);
        float centerX0 = -pos[0]/2;
        float centerY0 = -pos[1]/2;
        float centerX1 = -pos[0];
        float centerY1 = -pos[1];
        canvas.translate(width/2,height/2);
        canvas.drawLine(centerX0,centerY0,centerX1,centerY1,linePaint);
        canvas.restore();
    }
    /**
     * Returns a point at 0.48 × radiu from the centre in direction angle - 30 degrees. Callers
     * negate it, which turns the direction into angle + 150, i.e. the default start angle -210
     * plus the offset: offset 0 lands on the arc start and offset 240 on the arc end. It does not
     * read startProgressAngle. With radiu 432 the distance is (int) 207.36 = 207, just inside the
     * arc radius of 216.
     */
    private float[] calculatePointPosition(float angle){
        int radius = (int)(0.48*radiu);
        double p1 = radius*Math.cos(Math.toRadians(angle - 30));
        double p2 = radius*Math.sin(Math.toRadians(angle - 30));
        return new float[]{(float)p1,(float)p2};
    }
    private void drawInnerCircle(Canvas canvas) {
        canvas.drawCircle(width >> 1, height >> 1, (int)(0.38*width), innerCirclePaint);
    }


    private void drawProgressBackColor(Canvas canvas) {
        if (null == progressBackRectF) {
            progressBackRectF = new RectF();
        }
        // The >> 1 halves the integer gap so the square is centred in the view; progressForRectF
        // uses the same formula, so both arcs overlap exactly.
        progressBackRectF.left = ((int)((width - radiu)) >> 1);
        progressBackRectF.top = ((int) ((height - radiu)) >> 1);
        progressBackRectF.right = progressBackRectF.left + radiu;
        progressBackRectF.bottom = progressBackRectF.top + radiu;
        canvas.drawArc(progressBackRectF, startProgressAngle, sweepProgressAngle, false, progressBackPaint);
    }
    /**
     * Converts progress into degrees of arc as progress × sweep / max with integer division. For
     * example, progress 5, max 10 and sweep 240 give 120 degrees. Progress or max of 0 or below
     * gives 0. A progress above max is written back as max, so drawing also changes what
     * getProgress returns.
     */
    private int currSweepRadius() {
        int currSweepRadius = 0;
        if (0 < progress && 0 < maxProgress) {
            if (progress >= maxProgress) {
                progress = maxProgress;
            }
            currSweepRadius = (progress * sweepProgressAngle) / maxProgress;
        }
        return currSweepRadius;
    }
    private void drawProgress(Canvas canvas) {
        if (null == progressForRectF) {
            progressForRectF = new RectF();
        }
        progressForRectF.left = ((int)((width - radiu)) >> 1);
        progressForRectF.top = ((int) ((height - radiu)) >> 1);
        progressForRectF.right = progressForRectF.left + radiu;
        progressForRectF.bottom = progressForRectF.top + radiu;
        int currSweepRadius = currSweepRadius();
        if (0 == currSweepRadius) {
            return;
        }
        canvas.drawArc(progressForRectF, startProgressAngle, currSweepRadius, false, progressForPaint);
    }
    /**
     * Places the minus bitmap at the arc start (offset 0) and the plus bitmap at the arc end
     * (offset sweepProgressAngle), in coordinates relative to the view centre. Each rectangle is
     * centred horizontally on its end point but starts half a bitmap height below it. Without a
     * bitmap, that rectangle keeps its earlier or empty bounds.
     */
    private void drawPlusMinus(Canvas canvas) {
        canvas.save();
        if (null == minusRectF) {
            minusRectF = new RectF();
        }
        float[] pos = calculatePointPosition(0);
        float cx = -pos[0];
        float cy = -pos[1];
        canvas.translate(width/2,height/2);
        if(bmpMinus!=null) {
            minusRectF.left = cx - bmpMinus.getWidth() / 2;
            minusRectF.top = cy+bmpMinus.getHeight()/2;
            minusRectF.right = minusRectF.left + bmpMinus.getWidth();
            minusRectF.bottom = minusRectF.top + bmpMinus.getHeight();
        }
        if (null == plusRectF) {
            plusRectF = new RectF();
        }
        pos = calculatePointPosition(sweepProgressAngle);
        cx = -pos[0];
        cy = -pos[1];
        if(bmpPlus!=null) {
            plusRectF.left = cx - bmpPlus.getWidth() / 2;
            plusRectF.top = cy+bmpPlus.getHeight()/2;
            plusRectF.right = plusRectF.left + bmpPlus.getWidth();
            plusRectF.bottom = plusRectF.top + bmpPlus.getHeight();
        }
        if(bmpMinus!=null){
            canvas.drawBitmap(bmpMinus,minusRectF.left,minusRectF.top,minusPaint);
        }
        if(bmpPlus!=null){
            canvas.drawBitmap(bmpPlus,plusRectF.left,plusRectF.top,plusPaint);
        }
        canvas.restore();
    }
    /**
     * The label is centred on the arc's x position, with its baseline 20 pixels above the bottom
     * edge of the view.
     */
    private void drawLable(Canvas canvas) {
        if (null == lableRectF) {
            lableRectF = new RectF();
        }
        lableRectF.left = progressBackRectF.centerX();
        lableRectF.top = height - 20;
        canvas.drawText(this.strLabel,lableRectF.left,lableRectF.top,labelPaint);
    }
    private void drawdBValue(Canvas canvas) {
        if (null == numberRectF) {
            numberRectF = new RectF();
        }
        numberRectF.left = progressBackRectF.centerX();
        numberRectF.top = progressBackRectF.centerY();
        // ascent is negative and descent positive, so half the absolute value of their sum moves
        // the baseline down far enough to centre the digits vertically on the arc centre.
        float fontHeight = Math.abs(numberPaint.ascent()+numberPaint.descent())/2;
        numberRectF.top += fontHeight;
        String strValue = "";
        // Mode 2 example: dBValue 9 shows +4dB, 6 and 7 show 0dB, and 3 shows -6dB.
        if(bMode2){
            if(dBValue >7){
                strValue = "+"+((dBValue-7)*2)+"dB";
            }else if(dBValue<6){
                strValue = "-"+((6-dBValue)*2)+"dB";
            }else if(dBValue==7 || dBValue==6){
                strValue = "0dB";
            }
            canvas.drawText(strValue,numberRectF.left,numberRectF.top,numberPaint);
        }else {
            // Each step is 2 dB around 5, so 8 shows +6dB, 5 shows 0dB and 2 shows -6dB.
            if (dBValue > 5) {
                strValue = "+" + ((dBValue - 5) * 2) + "dB";
            } else if (dBValue < 5) {
                strValue = "-" + ((5 - dBValue) * 2) + "dB";
            } else if (dBValue == 5) {
                strValue = "0dB";
            }
            canvas.drawText(strValue,numberRectF.left,numberRectF.top,numberPaint);
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even when disabled, so the press is consumed and does not reach views
        // behind this one.
        if(!bTouch) return true;
        float touchX = event.getX();
        float touchY = event.getY();
        // Only ACTION_DOWN reacts, so a press fires once however long it is held. Returning true
        // on ACTION_DOWN is what makes the rest of the gesture come back to this view.
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                if(isInMinusRect(touchX,touchY)){
                    // At either limit the listener is not called; the plus branch does the same at
                    // maxProgress.
                    if(progress <=0)
                        return true;
                    if(listener !=null){
                        // Passes the current value; the knob stays unchanged until the listener
                        // calls setProgress.
                        listener.onMinus(progress);
                    }
                }else if(isInPlusRect(touchX,touchY)){
                    if(progress >=maxProgress)
                        return true;
                    if(listener !=null){
                        listener.onPlus(progress);
                    }
                }
                break;
        }
        return true;
    }
    /**
     * The touch point is shifted by the same centre translation used in drawPlusMinus, so it can
     * be compared with the rectangle. The rectangles are created in drawPlusMinus, so this relies
     * on at least one draw having happened.
     */
    private boolean isInMinusRect(float x,float y){
        float _x = x - width/2;
        float _y = y - height/2;
        if(_x>= minusRectF.left && _x<=minusRectF.right
                && _y>= minusRectF.top && _y<=minusRectF.bottom){
            return true;
        }
        return false;
    }
    private boolean isInPlusRect(float x,float y){
        float _x = x - width/2;
        float _y = y - height/2;
        if(_x>= plusRectF.left && _x<=plusRectF.right
                && _y>= plusRectF.top && _y<=plusRectF.bottom){
            return true;
        }
        return false;
    }
    /**
     * An overload by parameter type; it sets only the button listener and does not replace
     * View.setOnTouchListener(OnTouchListener).
     */
    public void setOnTouchListener(ProgressButtonListener listener){
        this.listener = listener;
    }
    public interface ProgressButtonListener{
        void onPlus(int progress);
        void onMinus(int progress);
    }
    final int mTouchWidth = 100;
}
