/*
 * A touch on the list first claims the gesture from its ancestors, and hands it back only for
 * vertical drags while scrolling within the list is off. Nested scrolling is disabled, and every
 * gesture ends by releasing the claim.
 */
package com.selviro.claw.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

/** Arbitrates touch interception between the message list and its scrolling ancestors. */
public final class ClawMessageRecyclerView extends RecyclerView {
    private float downX, downY; private boolean scrollWindow;
    public ClawMessageRecyclerView(Context context){this(context,null);}
    public ClawMessageRecyclerView(Context context, AttributeSet attrs){super(context,attrs);setNestedScrollingEnabled(false);}
    public void setScrollWindow(boolean value){this.scrollWindow=value;}
    @Override public boolean dispatchTouchEvent(MotionEvent event){
        int action=event.getActionMasked();
        // After the slop, horizontal drags stay with the list; vertical ones stay too when
        // setScrollWindow(true), otherwise the parent may take them.
        if(action==MotionEvent.ACTION_DOWN){downX=event.getX();downY=event.getY();if(getParent()!=null)getParent().requestDisallowInterceptTouchEvent(true);}
        else if(action==MotionEvent.ACTION_MOVE){float dx=Math.abs(event.getX()-downX);float dy=Math.abs(event.getY()-downY);int slop=ViewConfiguration.get(getContext()).getScaledTouchSlop();if(Math.max(dx,dy)>slop&&getParent()!=null)getParent().requestDisallowInterceptTouchEvent(dx>dy||scrollWindow);}
        // The release sits in finally, so it runs even if dispatch throws.
        try{return super.dispatchTouchEvent(event);}finally{
            if((action==MotionEvent.ACTION_UP||action==MotionEvent.ACTION_CANCEL)&&getParent()!=null)getParent().requestDisallowInterceptTouchEvent(false);}
    }
}
