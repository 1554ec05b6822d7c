package com.cynolin.SriRam.Temple;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its Y axis, from fromDegrees to toDegrees, around (centerX, centerY), as an
 * eye DISTANCE px in front of the screen sees it: the turning edge comes towards the eye. The view
 * is set back depthZ along Z: the distance grows over the run when reverse is set, and shrinks
 * otherwise.
 */
public class Rotate3dAnimation extends Animation
{
	private static final float DISTANCE = 576;
	private final float fromDegrees,toDegrees,centerX,centerY,depthZ;
	private final boolean reverse;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse)
	{
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		double angle = Math.toRadians(fromDegrees+(toDegrees-fromDegrees)*interpolatedTime);
		// Depth runs from depthZ down to 0 over the run, or from 0 up to depthZ when reverse is
		// set.
		float z = depthZ*(reverse ? interpolatedTime : 1-interpolatedTime);
		// A point x from the centre moves to x*cos and comes x*sin nearer the eye, which then
		// sees it scaled by DISTANCE/(DISTANCE+depth).
		Matrix matrix = t.getMatrix();
		// At 90 degrees cos is 0, so every point lands on centerX and the view shows edge-on.
		matrix.setValues(new float[]{(float)Math.cos(angle), 0, 0, 0, 1, 0, (float)-Math.sin(angle)/DISTANCE, 0, 1+z/DISTANCE});
		// preTranslate acts on points first and postTranslate last, so the turn happens about
		// (centerX, centerY).
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
