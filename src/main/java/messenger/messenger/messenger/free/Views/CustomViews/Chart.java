/*
 * Draws a ring chart of messenger open rates, with the total open count and a label centred inside
 * it. On each draw the view writes the text, recomputes the ring radii and gap angle from its
 * width, then asks MessengerOpenRatesCalculation for up to five sweeps in degrees. It paints those
 * sweeps as consecutive stroked arcs running clockwise from the top, each in its own colour. When
 * there are two or more slices, white four-sided shapes are filled over every slice boundary so
 * the slices look separated. Centre and radii come from the width alone, so the geometry treats
 * the view as square.
 */
package messenger.messenger.messenger.free.Views.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import messenger.messenger.messenger.free.Model.MostOpenedMessengerApps;
import messenger.messenger.messenger.free.R;
import messenger.messenger.messenger.free.Utils.DpSpUtils;

public class Chart extends View {

    private static final double PI = 3.14159265359;
    private static final double ONE_DEGREE_TO_RADS = 0.0174532925;
    private Context mContext;

    private Paint mSlicePaint;
    private Paint mTextPaint;
    private float[] percentageOfItems;
    /**
     * Ring thickness in pixels, converted from 28 dp. It sets both the inset of rectF and the
     * distance between the outer and inner radius.
     */
    private float strokeWidth;
    private RectF rectF;
    /**
     * Outer edge of the ring, half the view width. mSmallRadius is the inner edge, one stroke
     * width closer to the centre.
     */
    private float mBigRadius;
    private float mSmallRadius;
    /**
     * Half-width, in degrees, of each white gap, measured on the outer circle.
     */
    private float whiteRectangleDegree = 2;
    private Path path;
    /**
     * Corners of the gap shape being built: 1 and 2 lie on the outer circle, 3 and 4 on the inner
     * one.
     */
    private float x1, x2, x3, x4, y1, y2, y3, y4;
    /**
     * These radii reach 5 px past each rim of the band, so the white shape cuts fully through the
     * stroke and leaves no coloured sliver at either edge.
     */
    float mBigRadiusPlus;
    float mSmallRadiusPlus;
    private float degreeInRadians;
    private float x0, y0;
    private Paint gapPaint;
    /**
     * Extra angle, in radians, added on the inner circle so the gap keeps roughly the same pixel
     * width there as on the outer circle.
     */
    private float mAdditionalDegree;
    /**
     * Current boundary angle in the sin/cos frame used for the gap corners. In that frame -180 is
     * the top of the ring, and subtracting degrees moves clockwise.
     */
    private float angleToDrawRect;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mContext = context;

        // Starts empty so the field is not null before the first draw fetches real sweeps.
        percentageOfItems = new float[0];

        strokeWidth = DpSpUtils.dp2px(getResources(), 28);

        mTextPaint = new Paint();

        mSlicePaint = new Paint();
        mSlicePaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        mSlicePaint.setStyle(Paint.Style.STROKE);
        mSlicePaint.setStrokeWidth(strokeWidth);

        rectF = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A stroke is centred on its path, so insetting by half the stroke keeps the band inside
        // the view, with its outer edge on the view border.
        rectF.set(strokeWidth / 2, strokeWidth / 2,
                width - strokeWidth / 2,
                height - strokeWidth / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The text needs none of the ring values. calculateConstants must run before the gap
        // shapes below, because they read x0, y0 and the radii it sets.
        drawUseRateText(canvas);

        calculateConstants();

        // With nothing to display, only the text is drawn. The sweeps are fetched again on every
        // draw, so the chart follows the current data.
        if (MessengerOpenRatesCalculation.getNumberOfItemsToDisplay(mContext) > 0) {
            percentageOfItems = MessengerOpenRatesCalculation.getPercentageArray(mContext);

            // Android arc angles run clockwise from 3 o'clock, so -90 is 12 o'clock. Starting at
            // -91 begins the first slice one degree before the top.
            float usedOffset = -91;

            mSlicePaint.setColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            // Each arc starts where the previous one ended; usedOffset carries the running end
            // angle.
            canvas.drawArc(rectF, usedOffset, percentageOfItems[0], false, mSlicePaint);
            usedOffset += percentageOfItems[0];

            if (percentageOfItems.length > 1) {
                mSlicePaint.setColor(ContextCompat.getColor(mContext, R.color.second_most_used_mess));
                canvas.drawArc(rectF, usedOffset, percentageOfItems[1], false, mSlicePaint);
                usedOffset += percentageOfItems[1];
            }
            if (percentageOfItems.length > 2) {
                mSlicePaint.setColor(ContextCompat.getColor(mContext, R.color.third_most_used_mess));
                canvas.drawArc(rectF, usedOffset, percentageOfItems[2], false, mSlicePaint);
                usedOffset += percentageOfItems[2];
            }
            if (percentageOfItems.length > 3) {
                mSlicePaint.setColor(ContextCompat.getColor(mContext, R.color.forth_most_used_mess));
                canvas.drawArc(rectF, usedOffset, percentageOfItems[3], false, mSlicePaint);
                usedOffset += percentageOfItems[3];
            }
            if (percentageOfItems.length > 4) {
                // A fifth entry uses the others colour. Entries past the fifth are never drawn.
                mSlicePaint.setColor(ContextCompat.getColor(mContext, R.color.others));
                canvas.drawArc(rectF, usedOffset, percentageOfItems[4], false, mSlicePaint);
            }

            // Gaps exist only where two slices meet, so a single slice stays a full ring with
            // none.
            if (percentageOfItems.length > 1) {
                // The paint and path are created on the first draw that needs gaps and reused
                // after that; the path is emptied first, so earlier gaps are not added again.
                if (gapPaint == null) {
                    gapPaint = new Paint();
                    gapPaint.setColor(Color.WHITE);
                    gapPaint.setStyle(Paint.Style.FILL);
                }

                if (path == null) {
                    path = new Path();
                    path.setFillType(Path.FillType.EVEN_ODD);
                }
                path.reset();

                // With x = x0 + r·sin(a) and y = y0 + r·cos(a), a = -180 gives sin 0 and cos -1.
                // That is the top point of the ring, where the first slice begins.
                angleToDrawRect = -180;
                x1 = (float) (x0 + mBigRadiusPlus * Math.sin(Math.toRadians(angleToDrawRect - whiteRectangleDegree)));
                y1 = (float) (y0 + mBigRadiusPlus * Math.cos(Math.toRadians(angleToDrawRect - whiteRectangleDegree)));

                x2 = (float) (x0 + mBigRadiusPlus * Math.sin(Math.toRadians(angleToDrawRect + whiteRectangleDegree)));
                y2 = (float) (y0 + mBigRadiusPlus * Math.cos(Math.toRadians(angleToDrawRect + whiteRectangleDegree)));

                // On the inner circle the half-angle widens by mAdditionalDegree, which is already
                // in radians. This keeps the gap's sides roughly parallel instead of narrowing
                // toward the centre.
                x3 = (float) (x0 + mSmallRadiusPlus
                        * Math.sin(Math.toRadians(angleToDrawRect - whiteRectangleDegree) - mAdditionalDegree));
                y3 = (float) (y0 + mSmallRadiusPlus
                        * Math.cos(Math.toRadians(angleToDrawRect - whiteRectangleDegree) - mAdditionalDegree));

                x4 = (float) (x0 + mSmallRadiusPlus
                        * Math.sin(Math.toRadians(angleToDrawRect + whiteRectangleDegree) + mAdditionalDegree));
                y4 = (float) (y0 + mSmallRadiusPlus
                        * Math.cos(Math.toRadians(angleToDrawRect + whiteRectangleDegree) + mAdditionalDegree));

                // Corners are joined outer-left, outer-right, inner-right, inner-left (1, 2, 4,
                // 3), so the outline goes round the shape without crossing itself.
                path.moveTo(x1, y1);
                path.lineTo(x2, y2);
                path.lineTo(x4, y4);
                path.lineTo(x3, y3);
                path.close();

                canvas.drawPath(path, gapPaint);

                // Subtracting the first sweep moves the angle clockwise onto the end of the first
                // slice. For example, a 90 degree slice gives a = -270, so sin is 1 and cos is 0:
                // the rightmost point of the ring.
                angleToDrawRect -= percentageOfItems[0];

                x1 = (float) (x0 + mBigRadiusPlus * Math.sin(Math.toRadians(angleToDrawRect - whiteRectangleDegree)));
                y1 = (float) (y0 + mBigRadiusPlus * Math.cos(Math.toRadians(angleToDrawRect - whiteRectangleDegree)));

                x2 = (float) (x0 + mBigRadiusPlus * Math.sin(Math.toRadians(angleToDrawRect + whiteRectangleDegree)));
                y2 = (float) (y0 + mBigRadiusPlus * Math.cos(Math.toRadians(angleToDrawRect + whiteRectangleDegree)));

                x3 = (float) (x0 + mSmallRadiusPlus
                        * Math.sin(Math.toRadians(angleToDrawRect - whiteRectangleDegree) - mAdditionalDegree));
                y3 = (float) (y0 + mSmallRadiusPlus
                        * Math.cos(Math.toRadians(angleToDrawRect - whiteRectangleDegree) - mAdditionalDegree));

                x4 = (float) (x0 + mSmallRadiusPlus
                        * Math.sin(Math.toRadians(angleToDrawRect + whiteRectangleDegree) + mAdditionalDegree));
                y4 = (float) (y0 + mSmallRadiusPlus
                        * Math.cos(Math.toRadians(angleToDrawRect + whiteRectangleDegree) + mAdditionalDegree));

                path.moveTo(x1, y1);
                path.lineTo(x2, y2);
                path.lineTo(x4, y4);
                path.lineTo(x3, y3);
                path.close();

                canvas.drawPath(path, gapPaint);


            }
            if (percentageOfItems.length > 2) {
                // Each further block puts a gap at the end of the previous slice, so n slices get
                // n gaps, counting the one at the top.
                angleToDrawRect -= percentageOfItems[1];

                x1 = (float) (x0 + mBigRadiusPlus * Math.sin(Math.toRadians(angleToDrawRect - whiteRectangleDegree)));
                y1 = (float) (y0 + mBigRadiusPlus * Math.cos(Math.toRadians(angleToDrawRect - whiteRectangleDegree)));

                x2 = (float) (x0 + mBigRadiusPlus * Math.sin(Math.toRadians(angleToDrawRect + whiteRectangleDegree)));
                y2 = (float) (y0 + mBigRadiusPlus * Math.cos(Math.toRadians(angleToDrawRect + whiteRectangleDegree)));

                x3 = (float) (x0 + mSmallRadiusPlus
                        * Math.sin(Math.toRadians(angleToDrawRect - whiteRectangleDegree) - mAdditionalDegree));
                y3 = (float) (y0 + mSmallRadiusPlus
                        * Math.cos(Math.toRadians(angleToDrawRect - whiteRectangleDegree) - mAdditionalDegree));

                x4 = (float) (x0 + mSmallRadiusPlus
                        * Math.sin(Math.toRadians(angleToDrawRect + whiteRectangleDegree) + mAdditionalDegree));
                y4 = (float) (y0 + mSmallRadiusPlus
                        * Math.cos(Math.toRadians(angleToDrawRect + whiteRectangleDegree) + mAdditionalDegree));

                path.moveTo(x1, y1);
                path.lineTo(x2, y2);
                path.lineTo(x4, y4);
                path.lineTo(x3, y3);
                path.close();

                canvas.drawPath(path, gapPaint);
            }
            if (percentageOfItems.length > 3) {
                angleToDrawRect -= percentageOfItems[2];

                x1 = (float) (x0 + mBigRadiusPlus * Math.sin(Math.toRadians(angleToDrawRect - whiteRectangleDegree)));
                y1 = (float) (y0 + mBigRadiusPlus * Math.cos(Math.toRadians(angleToDrawRect - whiteRectangleDegree)));

                x2 = (float) (x0 + mBigRadiusPlus * Math.sin(Math.toRadians(angleToDrawRect + whiteRectangleDegree)));
                y2 = (float) (y0 + mBigRadiusPlus * Math.cos(Math.toRadians(angleToDrawRect + whiteRectangleDegree)));

                x3 = (float) (x0 + mSmallRadiusPlus
                        * Math.sin(Math.toRadians(angleToDrawRect - whiteRectangleDegree) - mAdditionalDegree));
                y3 = (float) (y0 + mSmallRadiusPlus
                        * Math.cos(Math.toRadians(angleToDrawRect - whiteRectangleDegree) - mAdditionalDegree));

                x4 = (float) (x0 + mSmallRadiusPlus
                        * Math.sin(Math.toRadians(angleToDrawRect + whiteRectangleDegree) + mAdditionalDegree));
                y4 = (float) (y0 + mSmallRadiusPlus
                        * Math.cos(Math.toRadians(angleToDrawRect + whiteRectangleDegree) + mAdditionalDegree));

                path.moveTo(x1, y1);
                path.lineTo(x2, y2);
                path.lineTo(x4, y4);
                path.lineTo(x3, y3);
                path.close();

                canvas.drawPath(path, gapPaint);
            }
            if (percentageOfItems.length > 4) {
                // The last gap sits at the end of the fourth slice. The fifth slice then ends at
                // the top gap.
                angleToDrawRect -= percentageOfItems[3];

                x1 = (float) (x0 + mBigRadiusPlus * Math.sin(Math.toRadians(angleToDrawRect - whiteRectangleDegree)));
                y1 = (float) (y0 + mBigRadiusPlus * Math.cos(Math.toRadians(angleToDrawRect - whiteRectangleDegree)));

                x2 = (float) (x0 + mBigRadiusPlus * Math.sin(Math.toRadians(angleToDrawRect + whiteRectangleDegree)));
                y2 = (float) (y0 + mBigRadiusPlus * Math.cos(Math.toRadians(angleToDrawRect + whiteRectangleDegree)));

                x3 = (float) (x0 + mSmallRadiusPlus
                        * Math.sin(Math.toRadians(angleToDrawRect - whiteRectangleDegree) - mAdditionalDegree));
                y3 = (float) (y0 + mSmallRadiusPlus
                        * Math.cos(Math.toRadians(angleToDrawRect - whiteRectangleDegree) - mAdditionalDegree));

                x4 = (float) (x0 + mSmallRadiusPlus
                        * Math.sin(Math.toRadians(angleToDrawRect + whiteRectangleDegree) + mAdditionalDegree));
                y4 = (float) (y0 + mSmallRadiusPlus
                        * Math.cos(Math.toRadians(angleToDrawRect + whiteRectangleDegree) + mAdditionalDegree));

                path.moveTo(x1, y1);
                path.lineTo(x2, y2);
                path.lineTo(x4, y4);
                path.lineTo(x3, y3);
                path.close();

                canvas.drawPath(path, gapPaint);
            }

        }

    }

    private void drawUseRateText(Canvas canvas) {

        // The total is drawn at 24 sp beside a ring and at 30 sp when there are no slices.
        if (MessengerOpenRatesCalculation.getNumberOfItemsToDisplay(mContext) > 0) {
            mTextPaint.setTextSize(DpSpUtils.sp2px(this.getResources(), 24));
        } else {
            mTextPaint.setTextSize(DpSpUtils.sp2px(this.getResources(), 30));
        }

        float textHeight;
        mTextPaint.setColor(ContextCompat.getColor(mContext, R.color.dark_gray_text));

        // ascent is negative, so this sum is minus the glyph height above the baseline plus the
        // descent. Subtracting half of it from the middle puts the glyph box's midpoint on the
        // middle line.
        textHeight = mTextPaint.descent() + mTextPaint.ascent();
        // The vertical middle is taken from the width, like the ring centre.
        float textBaseLine = ((float) getWidth() / 2) - textHeight / 2;
        String text = Integer.toString(MostOpenedMessengerApps.get(mContext).getTotalOpenRate());
        // The left edge is half of the leftover width, which centres the string horizontally.
        canvas.drawText(text, (getWidth() - mTextPaint.measureText(text)) / 2, textBaseLine, mTextPaint);

        mTextPaint.setColor(ContextCompat.getColor(mContext, R.color.gray_text));
        mTextPaint.setTextSize(DpSpUtils.sp2px(this.getResources(), 14));

        textHeight = mTextPaint.descent() + mTextPaint.ascent();
        // textHeight is negative here, so subtracting it moves the label's baseline down by about
        // its own height below the number. 8 dp of spacing is then added.
        float textBaseLineTwo = textBaseLine - textHeight + DpSpUtils.dp2px(getResources(), 8);
        text = "Use Rate";
        canvas.drawText(text, (getWidth() - mTextPaint.measureText(text)) / 2, textBaseLineTwo, mTextPaint);
    }

    private void calculateConstants() {
        // The stroke's outer edge lies on the view border, so the band runs from width / 2 inward
        // by strokeWidth.
        mBigRadius = (float) getWidth() / 2;
        mSmallRadius = mBigRadius - strokeWidth;

        mBigRadiusPlus = mBigRadius + 5;
        mSmallRadiusPlus = mSmallRadius - 5;

        x0 = (float) getWidth() / 2;
        // The centre's y is copied from x, using the width for both.
        y0 = x0;

        // Half-width in pixels of a 2 degree gap at each radius; the inner circle's shortfall is
        // turned back into an extra angle. With width 400 and strokeWidth 56, the radii are 200
        // and 144, the half-widths about 6.98 and 5.03, and the difference 1.95. asin(1.95 / 144)
        // is about 0.0136 rad, roughly 0.78 degrees.
        float bigRadiusSin = (float) (Math.sin(Math.toRadians(whiteRectangleDegree)) * mBigRadius);
        float smallRadiusSin = (float) (Math.sin(Math.toRadians(whiteRectangleDegree)) * mSmallRadius);
        float difference = bigRadiusSin - smallRadiusSin;
        mAdditionalDegree = (float) (Math.asin(difference / mSmallRadius));

    }


}
