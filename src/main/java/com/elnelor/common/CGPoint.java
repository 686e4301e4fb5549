/*
 * Integer point; the double constructor truncates toward zero, so 2.9 becomes 2.
 */
package com.elnelor.common;

public class CGPoint{
  public int x;
  public int y;

        public CGPoint(double _x, double _y){
                x = (int) _x;
                y = (int) _y;
        }


        CGPoint(int px, int py){
                x = px;
                y = py;
        }

}
