/*
 * Draws a single-series line chart in a custom View. setChartConfig stores the values, derives the
 * Y scale (range, then unit, then a top value of ten units) and sizes the view's layout params
 * from the requested pixel size. onDraw recomputes the point positions against the final StopY,
 * then paints lines, points, axes, ticks, arrowheads and labels in sequence, with an optional
 * 20×20 bitmap over each point. All drawing shares the 60 px origin offset (StartX, StartY), the
 * axis ends (StopX, StopY) and the cell widths set during configuration.
 */
package com.lee.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;

// 画图可以在DRAW函数中进行,也可在onDraw函数中进行

public class MyLineChart extends View {  
	
	/**
	 * Empty until configured, so an early onDraw paints only axes, ticks and Y labels.
	 */
	private float[] YData = new float[0]; 
    private float YRange;
    private String[] XStr = new String[0]; 
    private float LineWidth = 2;    
    private int LineColor = Color.RED; 
    private float PointWidth = 1.5f; 
    private int PointColor = Color.RED;     
    /**
     * StartX and StartY place the axes 60 px in from the top-left corner. StopX and StopY are the
     * far ends of the axes, and YCellWidth is the pixel gap between Y ticks.
     */
    private float StopY, StartY = 60, StartX = 60, StopX, YCellWidth = 50, XCellWidth=50;   
    private float YMaxValue, XCellMinWidth=30;
    /**
     * Pixel y of each value, measured from the view's top edge; its length always equals YData's.
     */
    private float[] CorrectYPoint;
    private boolean IsDrawAuxiliaryLine;    
    private int Width = 600, Height = 500;
    /**
     * The ten ticks fix YMaxValue at YUnit × 10, the value shown at the top tick.
     */
    private final int YUnitCount = 10;
    private int YUnit = 50;
    private int defaultYRange = 50;//Y轴的最小范围
    
    private Paint mPaint;
    
    private Bitmap mBitmap;

    public MyLineChart(Context context) {    
        super(context);
        IsDrawAuxiliaryLine = false; 
        Init();    
    }    
    
    private void Init(){
    	mPaint = new Paint();
    }
    
    @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);    	
    	// setChartConfig calls setYData before setChartHeightAndWidth sets StopY. Recomputing here
    	// maps the points against the final StopY and YCellWidth.
    	setYData(YData);//setData中计算Y轴间隔后才能计算Y坐标点，所以放在OnDraw中；
    	// Later calls paint over earlier ones, so the axes cover the line where they cross, and
    	// the bitmap, drawn last, sits on top.
    	DrawLine(canvas);    	
    	DrawCircle(canvas);    	
    	DrawCoordinate(canvas);    	
    	DrawUnit(canvas);    	
    	DrawTriangle(canvas);    	
    	DrawXText(canvas);
    	DrawYText(canvas);
    	DrawPointText(canvas);    	
    	if(IsDrawAuxiliaryLine)DrawAuxiliaryLine(canvas);
    	
    	if(mBitmap!=null)drawBitmap(canvas);
	}    
    
    /**
     * Height is passed first because setChartHeightAndWidth takes (H, W). Any exception is only
     * printed, so a failing step leaves every later setting unapplied.
     */
    public void setChartConfig(long Width, long Heigth,String[] XStr,float[] Data, boolean AuxiliaryLine)    
    {    	
		try {
			setYData(Data);
	    	setChartHeightAndWidth(Heigth, Width);
	    	setXStr(XStr);    	
	    	IsDrawAuxiliaryLine = AuxiliaryLine;
		} catch (Exception e) {
			e.printStackTrace();
		}		
    }
        
    public void setLineWidth(float width){
    	this.LineWidth = width;
    }
    
    public void setLineColor(int color){
    	LineColor = color;
    }
    
    public void setPointColor(int color){
    	PointColor = color;
    }
    
    public void setPointWidth(float width){
    	this.PointWidth = width;
    }
    
    private void setXStr(String[] Str)    
    {        
        XStr = Str;
    }
    
    /**
     * For data {20, 80, 35}: range 80, unit 10, YMaxValue 100. CorrectYPoint uses whatever StopY
     * holds at call time.
     */
    private void setYData(float[] data)    
    {        
        YData = data;  
        YRange =  CalculateYRange(data);
        YUnit=getYUnit(YRange);
        YMaxValue=YUnit*YUnitCount; 
    	CorrectYPoint = CorrectYPoint(YData, YMaxValue, StopY, StartY);
    }
        
    private void setChartHeightAndWidth(long H, long W)    
    {   
    	Height = (int) H;
    	// H is a long, so this divides as integers: 500 gives 50.
    	YCellWidth = H/YUnitCount;
    	Width=(int)W;
        // Fewer than two points get half the width each. Otherwise 600 px over 7 points gives 85
        // (integer division).
        if(YData.length<2)XCellWidth = Width/2;
        else XCellWidth = Width/YData.length; 
        // With 40 points over 600 px, the cell of 15 is raised to 30 and Width grows to 1200.
        if(XCellWidth<XCellMinWidth){
        	XCellWidth=XCellMinWidth;
        	Width=(int)(XCellWidth*YData.length);
        }        
        
        // Height 500 with YCellWidth 50 gives StopY = 60 + 500 + 50 = 610.
        StopX=StartX+Width+YCellWidth;
        StopY=StartY+Height+YCellWidth;
        // The extra 150 px leaves room for the 60 px offset, the axis labels and the arrowheads.
        // Params a parent already gave keep their own class, which that parent casts to.
        ViewGroup.LayoutParams viewParams = getLayoutParams() != null ? getLayoutParams() : new ViewGroup.LayoutParams(0, 0);
        viewParams.width = Width+150;
        viewParams.height = Height+150;
        this.setLayoutParams(viewParams);
    }
    
    /**
	 * @Description 计算最小，最大值的范围
	 * @param _data
	 * @return
	 */
    private float CalculateYRange(float[] _data){
    	// Sorting a copy leaves the caller's array, which YData shares, in its original order.
    	float[] data = new float[_data.length];  
    	for(int i=0;i<_data.length;i++){
    		data[i] = _data[i];
    	}
		// Sorts the copy in descending order, so data[0] is the maximum and the last element is
		// the minimum. No data, as before the chart is configured, gives the minimum range.
		if(data.length==0)return defaultYRange;
		for (int i = 0; i < data.length; i++) {
			for (int j = i; j < data.length; j++) {
				if (data[i] < data[j]) {
					float temp = data[i];
					data[i] = data[j];
					data[j] = temp;
				}
			}
		}
		float Range;
		// A negative minimum widens the range to max − min: {−20, 30} gives 50. Otherwise the
		// baseline is zero and the maximum alone sets the range.
		if(data[(data.length-1)]<0){
			Range = (data[0]-data[(data.length-1)]) ;
		}else{
			Range = data[0];
		}
		if(Range<defaultYRange){
			Range=defaultYRange;
		}
		return Range;
    }
    
    /**
	 * @Description 修正坐标的的位置，方便画线的时候使用。返回修正后的Y坐标的位置
	 * @param data 数据源
	 * @param Range Y轴的最大值
	 * @param Stop_Height 最底下的Y值
	 * @param Start_Height 起始值
	 * @return
	 */
    private float[] CorrectYPoint(float[] data, float Range, float Stop_Height, float Start_Height){
		// Value units per pixel across the plotted height. With StopY 610, StartY 60, YCellWidth
		// 50 and a range of 100, that is 100 / 500 = 0.2.
		final float Coefficient=Range/(Stop_Height-Start_Height-YCellWidth);	
		float[] value = new float[data.length];
		for(int i=0;i<data.length;i++){
			// With coefficient 0.2, a value of 40 sits 200 px above StopY, at y 410; a value of
			// 100 lands at 110, the top tick.
			value[i]=Math.abs((Stop_Height-data[i]/Coefficient));//绘图时的Y坐标是从View的最上方开始；
		}
		return value;
    }
    
    // 根据数据范围计算Y轴的刻度单位
    private int getYUnit(float range){    	
    	// The length counts the ".0" that String.valueOf adds. Range 50 gives "5.0" (length 3), so
    	// the unit is 10. Range 130 gives "13.0" (length 4), so ceil(1.3)*10 = 20. The resulting
    	// unit times 10 sets YMaxValue. The ceil takes range/10 itself rather than the cut unit, so
    	// 105 gives ceil(1.05)*10 = 20 and YMaxValue 200, never below the range.
    	float unit = (int) (range/10f);
    	int length=String.valueOf(unit).length();    	
    	if(length>3){
    		// Range 1234 gives unit 123.0 ("123.0", length 5) and step 20; ceil(6.17) × 20 = 140,
    		// so YMaxValue is 1400.
    		unit = (int) Math.floor(Math.ceil(range/10f/((length-3)*10))*((length-3)*10));
    	}else{
    		unit = (int) Math.floor((unit+5)/10f);
    		if(unit==0){
    			unit=5;
    		}else{
    			unit = unit*10;
    		}    		
    	}    	    	
    	return (int) unit;
    }
            
    private void DrawLine(Canvas canvas)    
    {    
    	mPaint.setColor(LineColor);    
    	mPaint.setStrokeWidth(LineWidth);    
        
        // n points give n − 1 segments. Point i sits at StartX + (i+1)·XCellWidth, one cell right
        // of the Y axis.
        for(int i=0; i<YData.length; i++)    
        {   
            if(i<YData.length-1)
            canvas.drawLine(StartX+(i+1)*XCellWidth, CorrectYPoint[i], StartX+(i+2)*XCellWidth, CorrectYPoint[i+1], mPaint);
        }    
    }    

    private void DrawCircle(Canvas canvas)    
    {
    	mPaint.setColor(PointColor);    
    	mPaint.setStrokeWidth(PointWidth);    
        
        for(int i=0; i<YData.length; i++)    
        {    
            // Fixed 4 px radius; PointWidth only sets the stroke width.
            canvas.drawCircle(StartX+(i+1)*XCellWidth, CorrectYPoint[i], 4.0f, mPaint);    
        }    
    } 
    
    private void DrawCoordinate(Canvas canvas)    
    {    
        
        mPaint.setColor(Color.BLACK);

        // The X axis runs along StopY and the Y axis along StartX.
        canvas.drawLine(StartX, StopY, StopX, StopY, mPaint);    
        canvas.drawLine(StartX, StartY, StartX, StopY, mPaint);    
    }    
    
    private void DrawTriangle(Canvas canvas)    
    {    
        
        mPaint.setColor(Color.BLACK);

        // Arrowheads 15 px long and 10 px wide, one at the top of the Y axis and one just past
        // StopX on the X axis.
        Path TopPath = new Path();    
        TopPath.moveTo(StartX, StartY);    
        TopPath.lineTo(StartX-5, StartY+15);    
        TopPath.lineTo(StartX+5, StartY+15);    
        TopPath.close();    
        canvas.drawPath(TopPath, mPaint);    
            
        Path RightPath = new Path();    
        RightPath.moveTo(StopX+15, StopY);    
        RightPath.lineTo(StopX, StopY-5);    
        RightPath.lineTo(StopX, StopY+5);    
        RightPath.close();    
        canvas.drawPath(RightPath, mPaint);    
    }    
    
    private void DrawUnit(Canvas canvas)    
    {    
    	
        int Length = 4;    
        mPaint.setColor(Color.BLACK);
        
        // One X tick under each data point.
        for(int i=0; i<YData.length; i++)    
        {    
            canvas.drawLine(StartX+(i+1)*XCellWidth, StopY-Length, StartX+(i+1)*XCellWidth, StopY+Length, mPaint);       
        }    
        
        // The lowest tick, at StopY - YCellWidth, is where the
        // value YUnit falls, and zero sits on the X axis.
        for(int i=0; i<YUnitCount; i++)    
        {    
            canvas.drawLine(StartX-Length, StartY+(i+1)*YCellWidth, StartX+Length, StartY+(i+1)*YCellWidth, mPaint);    
        }    
    }
    
    /**
	 * @Description 绘画辅助线
	 * @param canvas
	 */
    private void DrawAuxiliaryLine(Canvas canvas)    
    {    
        
        int Length = 4;
        mPaint.setColor(Color.GRAY);
        
        // Vertical grid lines through each point, horizontal ones at each Y tick, extended 4 px
        // past the axes.
        for(int i=0; i<YData.length; i++)    
        {    
            canvas.drawLine(StartX+(i+1)*XCellWidth, StartY-Length, StartX+(i+1)*XCellWidth, StopY+Length, mPaint);       
        }    
        
        for(int i=0; i<YUnitCount; i++)    
        {    
            canvas.drawLine(StartX-Length, StartY+(i+1)*YCellWidth, StopX+Length, StartY+(i+1)*YCellWidth, mPaint);    
        }    
    }
    
    /**
	 * @Description 绘画X轴数据
	 * @param canvas
	 */
    private void DrawXText(Canvas canvas)    
    {   
        mPaint.setColor(Color.BLACK);
        
        try{    
            for(int i=0; i<YData.length; i++)    
            {    
                // Shifted 20 px left to sit roughly under the tick. If XStr is shorter than YData,
                // the exception ends the loop and later labels are not drawn.
                canvas.drawText(XStr[i], StartX+(i+1)*XCellWidth-20, StopY+20, mPaint);    
            }    
        }    
        catch(Exception e){
        	e.printStackTrace();
        }    
    } 
    
    /**
     * @Description 绘画Y轴数据
     * @param canvas
     */
    private void DrawYText(Canvas canvas){

        mPaint.setColor(Color.BLACK);
        
        try{    
            for(int i=0; i<YUnitCount; i++)    
            {
                // Labels run top-down: with YUnit 10, the top tick reads 100 and the lowest reads
                // 10.
                String AxisStr = String.valueOf(YUnit*(YUnitCount-i));
                canvas.drawText(AxisStr, StartX-40, StartY+(i+1)*YCellWidth, mPaint);    
            }    
        }    
        catch(Exception e){
        	e.printStackTrace();
        }
    }
    
    /**
	 * @Description 绘制数据点坐标
	 * @param canvas
	 */
    private void DrawPointText(Canvas canvas)    
    {
        mPaint.setColor(Color.BLACK);

        try{    
            for(int i=0; i<CorrectYPoint.length; i++)    
            {        
                // The int cast truncates, so 12.7 prints as 12, 10 px above its point.
                canvas.drawText(String.valueOf((int) YData[i]), StartX + (i+1)*XCellWidth, CorrectYPoint[i] - 10, mPaint);
            }    
        }    
        catch(Exception e){        
        	e.printStackTrace();
        }    
    } 
    
    /**
	 * 设置点的图片
	 * 
	 * @param bitmap
	 * 
	 */
	
	public void setBitmap(Bitmap bitmap) {
		// Every bitmap is forced to 20×20, whatever its aspect ratio.
		mBitmap = zoomImg(bitmap, 20, 20);
	}
	
	private void drawBitmap(Canvas canvas) {

		mPaint.setColor(PointColor);
		mPaint.setStrokeWidth(PointWidth);

		for (int i = 0; i < YData.length; i++) {
			// The −10 offset centres the 20 px image horizontally on the point; −15 raises it so
			// most of it sits above the point.
			canvas.drawBitmap(mBitmap,
					StartX + (i + 1) * XCellWidth- 10
					, CorrectYPoint[i]- 15
					, mPaint);
		}
	}
    
	/***
	 * 图片的缩放方法
	 * 
	 * @param bm
	 *            ：源图片资源
	 * @param newWidth
	 *            ：缩放后宽度
	 * @param newHeight
	 *            ：缩放后高度
	 * @return
	 */
	private Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		// Separate factors per axis, so a 40×80 source scales by 0.5 and 0.25; the final true
		// enables bitmap filtering while scaling.
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
		return newbm;
	}
	
}
