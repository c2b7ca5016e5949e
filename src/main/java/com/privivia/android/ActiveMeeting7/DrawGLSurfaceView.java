/*
 * OpenGL ES 2.0 surface view drawing through the supplied renderer, redrawing only when requested.
 */
package com.privivia.android.ActiveMeeting7;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

public class DrawGLSurfaceView extends GLSurfaceView{

	protected static final String TAG = "DrawGLSurfaceView";

	SurfaceHolder mHolder;//画布对应的句柄，通过他来取得画布和设置其属性
	
	GLRenderer glrender;


	public DrawGLSurfaceView(Context context,GLRenderer render) {	    	   
		super(context);		
		// Client version must be set before setRenderer, and render mode after it.
		setEGLContextClientVersion(2);   		
		glrender= render;
	    setRenderer(glrender);
	    setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	    	    
	 }

}
