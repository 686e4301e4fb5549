/*
 * Axis-aligned rectangle stored as float edges and size plus an integer center, built either from
 * a top-left corner or from a center point. setFrame is the one place that fills every field, so
 * each constructor must create center before calling it.
 */
package com.elnelor.common;

public class CGRect{
  public float top;
  public float left;
  public float bottom;
  public float right;
  public float width;
  public float height;
  public CGPoint center;

	/**
	 * center is created first because setFrame writes into it; setFrame then recomputes it from
	 * the float values.
	 */
	public CGRect(float px, float py, float pw, float ph){	
		 center=new CGPoint(px+pw/2,py+ph/2);
        setFrame(px, py, pw, ph);
	}

	public CGRect(int px, int py, int pw, int ph){	
        center=new CGPoint(px+pw/2,py+ph/2);
        setFrame(px, py, pw, ph);
	}

	/**
	 * isCenter is not read and only selects this overload, where x and y give the center: (10, 10,
	 * 4, 6) gives left 8, top 7, right 12, bottom 13.
	 */
	public CGRect(int x, int y, int width, int height, boolean isCenter){
                center=new CGPoint(x, y);
                setFrame(x-width/2, y-height/2, width, height);
        }

        public CGRect(float x, float y, float width, float height, boolean isCenter){
                center=new CGPoint(x, y);
                setFrame(x-width/2, y-height/2, width, height);
        }

        public void setFrame(float px, float py, float pw, float ph) {
                left = px;
                top = py;
                right = px + pw;
                bottom = py + ph;
                width = pw;
                height = ph;
                // The center is truncated to int, so left 0 and width 5 give center x 2.
                center.x=(int) (px+pw/2);
                center.y=(int) (py+ph/2);
        }

	/**
	 * Edges count as inside, so a point lying on right or bottom matches.
	 */
	public boolean contains(int px, int py) {
 	 	return (px>=left && px<=right && py>=top && py<=bottom);
	}

        public int getLeft(){
                return (int) left;
        }

        public int getRight(){
                return (int) right;
        }

        public int getTop(){
                return (int) top;
        }

        public int getBottom(){
                return (int) bottom;
        }

        public int getWidth(){
                return (int) width;
        }

        public int getHeight(){
                return (int) height;
        }

        public int getCenterX(){
                return center.x;
        }

        public int getCenterY(){
                return center.y;
        }
}
