/*
 * Shows a scope's messages either as a collapsed stack or as an expanded list. In the stack, the
 * first message sits on a front card with up to two backdrop cards behind it; the list is capped
 * at three visible rows. submit() replaces the scope and message snapshot. render() then derives
 * every visibility and the front card's text from them, and resizeWindow() sizes the list and
 * backdrops by measuring a probe row and the front card. Taps open a message through the Listener,
 * while swipes and the accessibility dismiss action go through removeMessage(), which leaves the
 * actual removal to the Listener.
 */
package com.selviro.claw.ui.home;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.claw.R;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.home.ClawHomeMessage;
import com.selviro.claw.home.ClawHomeMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Collapsed home-screen card stack and expanded list of messages. */
public final class ClawHomeMessagesView extends LinearLayout {
    /**
     * Found once in the constructor; middle and back are the backdrop cards drawn behind the front
     * card.
     */
    private final View stack, front, middle, back, expandedLayout;
    private final TextView title, time, description; private final ClawMessageRecyclerView list;
    /**
     * scope is never null, because submit() maps null to the empty string, so scope.equals() never
     * sees null.
     */
    private final ClawHomeMessageAdapter adapter; private final int gap; private Listener listener; private String scope = "";
    /**
     * messages is an unmodifiable copy of the last submit(), and index 0 is the message on the
     * front card. measuredWidth keeps the last width from onSizeChanged for resizeWindow() to use
     * while getWidth() is still 0.
     */
    private List<ClawHomeMessage> messages = Collections.emptyList(); private boolean expanded; private int measuredWidth;

    /**
     * dismiss returns true when it has handled the removal; false, or no listener, makes the view
     * restore the swiped card or row.
     */
    public interface Listener { void open(String scope, ClawHomeMessage message); boolean dismiss(String scope, ClawHomeMessage message); }

    public ClawHomeMessagesView(Context context) { this(context, null); }
    public ClawHomeMessagesView(Context context, AttributeSet attrs) {
        super(context, attrs); setOrientation(VERTICAL); setClipChildren(false);
        LayoutInflater.from(context).inflate(R.layout.layout_claw_home_messages,this,true);
        stack=findViewById(R.id.collapsedUpdatesStack); front=findViewById(R.id.collapsedUpdateCard);
        middle=findViewById(R.id.messageStackMiddle); back=findViewById(R.id.messageStackBack);
        expandedLayout=findViewById(R.id.expandedUpdatesLayout);
        title=findViewById(R.id.tvCollapsedUpdateTitle); time=findViewById(R.id.tvCollapsedUpdateTime); description=findViewById(R.id.tvCollapsedUpdateDesc); list=findViewById(R.id.recentUpdatesRecyclerView);
        gap=getResources().getDimensionPixelSize(R.dimen.claw_home_message_gap);
        adapter=new ClawHomeMessageAdapter(new ClawHomeMessageAdapter.Listener(){
            public void open(String s, ClawHomeMessage m){if(listener!=null)listener.open(s,m);}
            public void dismiss(String s, ClawHomeMessage m){removeMessage(s,m);} });
        list.setLayoutManager(new LinearLayoutManager(context)); list.setAdapter(adapter); list.setItemAnimator(null);
        // Puts gap below every row but the last: with 3 items, rows 0 and 1 get it and row 2 gets
        // 0. A view reporting position -1 gets no gap.
        list.addItemDecoration(new RecyclerView.ItemDecoration(){public void getItemOffsets(Rect r, View v, RecyclerView p, RecyclerView.State s){int i=p.getChildAdapterPosition(v); r.bottom=i>=0&&i<s.getItemCount()-1?gap:0;}});
        // Swipes only toward START and never drags to reorder; a completed swipe goes through
        // removeMessage() with the holder's scope and message.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.START){
            private final Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
            public boolean onMove(RecyclerView r, RecyclerView.ViewHolder vh, RecyclerView.ViewHolder t){return false;}
            public void onSwiped(RecyclerView.ViewHolder vh, int d){ClawHomeMessageAdapter.Holder h=(ClawHomeMessageAdapter.Holder)vh;removeMessage(h.scope,h.message);}
            // While a row is displaced, paints a fixed-color rounded backdrop under it and draws
            // the delete label 20dp in from the side being uncovered. The label is centred
            // vertically by shifting the row's centre by half of ascent plus descent, and the
            // super call then applies the row's translation.
            public void onChildDraw(Canvas c, RecyclerView r, RecyclerView.ViewHolder vh, float dx,float dy,int state,boolean active){ if(dx!=0){View v=vh.itemView;paint.setColor(0xFFE65D6F);c.drawRoundRect(new RectF(v.getLeft(),v.getTop(),v.getRight(),v.getBottom()),dp(28),dp(28),paint);paint.setColor(Color.WHITE);paint.setTextSize(getResources().getDimension(R.dimen.claw_home_text_body));paint.setTextAlign(dx<0?Paint.Align.RIGHT:Paint.Align.LEFT);String t=getContext().getString(R.string.claw_home_message_delete);c.drawText(t,dx<0?v.getRight()-dp(20):v.getLeft()+dp(20),v.getTop()+v.getHeight()/2f-(paint.ascent()+paint.descent())/2f,paint);}super.onChildDraw(c,r,vh,dx,dy,state,active); }
        }).attachToRecyclerView(list);
        findViewById(R.id.ivExpandUpdates).setOnClickListener(v -> setExpanded(true));
        findViewById(R.id.markAllMessagesRead).setOnClickListener(v -> ClawHomeMessages.markAllRead(scope));
        findViewById(R.id.collapseUpdatesButton).setOnClickListener(v -> setExpanded(false));
        // render() runs with no messages, so the view starts GONE until submit() delivers some.
        bindCollapsedTouches(context); render(); }

    public void setListener(Listener value) { listener=value; }
    public boolean isExpanded() { return expanded; }
    public int messageCount() { return messages.size(); }
    public void submit(String newScope, List<ClawHomeMessage> rows) {
        // A scope change or an empty list forces collapsed mode.
        String safeScope=newScope==null?"":newScope; boolean scopeChanged=!scope.equals(safeScope); scope=safeScope;
        messages=Collections.unmodifiableList(new ArrayList<>(rows));
        if (messages.isEmpty()||scopeChanged) expanded=false;
        // Resets the front card in case a swipe-out animation left it off-screen and transparent.
        front.animate().cancel(); front.setTranslationX(0); front.setAlpha(1); adapter.setScope(scope);
        // On a scope change the adapter is emptied first, so the new rows are not diffed against
        // the old scope's rows.
        if (scopeChanged) adapter.submitList(null);
        // Once the list is committed, rows are rebound and the last-row gap is recomputed for the
        // new count. A new scope starts scrolled to the top, and the window is resized for the new
        // row count.
        adapter.submitList(new ArrayList<>(messages),()->{adapter.notifyDataSetChanged();list.invalidateItemDecorations();if(scopeChanged)list.scrollToPosition(0);resizeWindow();}); render(); }
    public void setExpanded(boolean value) {
        if (messages.isEmpty()||expanded==value) return;
        // Animates only when the view has been laid out and system animators are enabled;
        // otherwise the switch is immediate.
        if (isLaidOut() && ValueAnimator.areAnimatorsEnabled()) {
            TransitionSet t=new TransitionSet().setOrdering(TransitionSet.ORDERING_TOGETHER)
                    .addTransition(new ChangeBounds().addTarget(stack).addTarget(expandedLayout))
                    .addTransition(new Fade().addTarget(stack).addTarget(expandedLayout));
            t.setDuration(180); TransitionManager.beginDelayedTransition(this,t); }
        expanded=value; render(); }

    /**
     * Derives all visibility from messages and expanded, so it can be re-run at any time; e.g.
     * with 2 messages the middle backdrop shows and the back one stays hidden, and with 3 or more
     * both show.
     */
    private void render() {
        setVisibility(messages.isEmpty()?GONE:VISIBLE);
        // The mark-all-read button needs both expanded mode and a true result from
        // ClawBusinessManager.
        findViewById(R.id.markAllMessagesRead).setVisibility(expanded&&ClawBusinessManager.isAlibaba()?VISIBLE:GONE);
        findViewById(R.id.ivExpandUpdates).setVisibility(expanded?GONE:VISIBLE); findViewById(R.id.collapseUpdatesButton).setVisibility(expanded?VISIBLE:GONE);
        stack.setVisibility(expanded?GONE:VISIBLE); expandedLayout.setVisibility(expanded?VISIBLE:GONE);
        middle.setVisibility(messages.size()>1?VISIBLE:GONE); back.setVisibility(messages.size()>2?VISIBLE:GONE);
        if(!messages.isEmpty()){ClawHomeMessage m=messages.get(0);title.setText(ClawHomeMessageAdapter.localizedTitle(getContext(),m));time.setText(ClawHomeMessageAdapter.time(m));description.setText(ClawHomeMessageAdapter.localizedDescription(getContext(),m));}
        // With more than three messages some rows lie outside the three-row window, so the list
        // keeps vertical drags for its own scrolling.
        list.setScrollWindow(messages.size()>3); resizeWindow();
    }
    /**
     * The resize is posted so layout params change after the current layout pass, not during it.
     */
    @Override protected void onSizeChanged(int w,int h,int oldw,int oldh){super.onSizeChanged(w,h,oldw,oldh);if(w!=oldw){measuredWidth=w;post(this::resizeWindow);}}
    // Sizes the list to at most three rows and the stack backdrops to the front card's height.
    private void resizeWindow(){int w=getWidth()>0?getWidth():measuredWidth;if(w<=0||messages.isEmpty())return;ClawHomeMessageAdapter.Holder probe=adapter.onCreateViewHolder(list,0);adapter.bind(probe,messages.get(0));probe.itemView.measure(MeasureSpec.makeMeasureSpec(w,MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));int visible=Math.min(3,messages.size());int h=probe.itemView.getMeasuredHeight()*visible+(visible-1)*gap;ViewGroup.LayoutParams p=list.getLayoutParams();if(p.height!=h){p.height=h;list.setLayoutParams(p);}
        // Every row is assumed as tall as the probe bound to the first message. E.g. a 200px row,
        // a 16px gap and 5 messages give 3*200+2*16 = 632px. Params are reassigned only on change,
        // and the backdrops take the front card's measured height.
        front.measure(MeasureSpec.makeMeasureSpec(w,MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));int cardH=front.getMeasuredHeight();for(View v:new View[]{middle,back}){ViewGroup.LayoutParams p2=v.getLayoutParams();if(p2.height!=cardH){p2.height=cardH;v.setLayoutParams(p2);}}}

    /**
     * Offers the removal to the listener first. If there is none or it declines, rows are rebound
     * so a swiped row returns, and the front card animates back to rest. messages itself is never
     * edited here.
     */
    private void removeMessage(String s, ClawHomeMessage m) {
        if (listener!=null && listener.dismiss(s,m)) return;
        adapter.notifyDataSetChanged(); front.animate().translationX(0).alpha(1).setDuration(120).start(); }
    // The front card opens on tap and is dismissed by a horizontal swipe past a threshold.
    private void bindCollapsedTouches(Context context) {
        // Runs through performClick(): the touch listener below consumes every event, so a plain
        // tap does not reach this directly.
        front.setOnClickListener(v->{if(listener!=null&&!messages.isEmpty())listener.open(scope,messages.get(0));});
        front.setOnTouchListener(new View.OnTouchListener() {
            // target and boundScope are captured on ACTION_DOWN, so a swipe removes the message
            // that was under the finger even if submit() changes messages mid-gesture.
            private float startX,startY; private boolean horizontal; private ClawHomeMessage target; private String boundScope;
            public boolean onTouch(View v,MotionEvent e){switch(e.getActionMasked()){
                // Returning true keeps the later MOVE and UP events coming to this listener.
                case MotionEvent.ACTION_DOWN:startX=e.getRawX();startY=e.getRawY();horizontal=false;target=messages.isEmpty()?null:messages.get(0);boundScope=scope;return true;
                // A drag turns horizontal once |dx| passes the slop and exceeds |dy|, and from
                // then on the parent may not intercept. Alpha is 1-|dx|/width floored at 0.3: at
                // width 1000, dx 400 gives 0.6 and dx 900 gives 0.3.
                case MotionEvent.ACTION_MOVE:float dx=e.getRawX()-startX,dy=e.getRawY()-startY;
                    if(!horizontal&&Math.abs(dx)>ViewConfiguration.get(context).getScaledTouchSlop()&&Math.abs(dx)>Math.abs(dy)){horizontal=true;if(v.getParent()!=null)v.getParent().requestDisallowInterceptTouchEvent(true);}                    if(horizontal){v.setTranslationX(dx);v.setAlpha(Math.max(.3f,1-Math.abs(dx)/v.getWidth()));}return true;
                // Cancel returns interception to the parent and snaps the card back without
                // removing anything.
                case MotionEvent.ACTION_CANCEL:if(v.getParent()!=null)v.getParent().requestDisallowInterceptTouchEvent(false);v.animate().translationX(0).alpha(1).setDuration(120).start();return true;
                case MotionEvent.ACTION_UP:if(v.getParent()!=null)v.getParent().requestDisallowInterceptTouchEvent(false);
                    // Removal needs a horizontal drag past the larger of 56dp and 28% of the
                    // width; at density 3 and width 1000px that is max(168, 280) = 280px. The card
                    // then flies one width off in the drag's direction before removeMessage()
                    // runs. Otherwise it snaps back, and a drag that never went horizontal and
                    // moved less than the slop vertically counts as a tap.
                    if(horizontal&&Math.abs(v.getTranslationX())>Math.max(dp(56),v.getWidth()*.28f)&&target!=null){ClawHomeMessage fixed=target;String deleteScope=boundScope;v.animate().translationX(Math.copySign(v.getWidth(),v.getTranslationX())).alpha(0).setDuration(120).withEndAction(()->removeMessage(deleteScope,fixed)).start();}
                    else{v.animate().translationX(0).alpha(1).setDuration(120).start();if(!horizontal&&Math.abs(e.getRawY()-startY)<ViewConfiguration.get(context).getScaledTouchSlop())v.performClick();}return true;
            }return true;}
        });
        // Offers accessibility services a dismiss action that removes the current first message in
        // place of the swipe.
        ViewCompat.replaceAccessibilityAction(front,AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_DISMISS,context.getString(R.string.claw_home_message_delete),(v,args)->{if(!messages.isEmpty())removeMessage(scope,messages.get(0));return true;});
    }
    /**
     * Rounds to whole pixels, e.g. 56dp at density 3 gives 168.
     */
    private int dp(float value){return Math.round(value*getResources().getDisplayMetrics().density);}
    /**
     * Only the expanded flag is saved; messages are not.
     */
    @Override protected Parcelable onSaveInstanceState(){SavedState s=new SavedState(super.onSaveInstanceState());s.expanded=expanded;return s;}
    /**
     * Other state types go straight to super. Ours restores expanded and re-renders, which still
     * shows nothing while messages is empty.
     */
    @Override protected void onRestoreInstanceState(Parcelable state){if(!(state instanceof SavedState)){super.onRestoreInstanceState(state);return;}SavedState s=(SavedState)state;super.onRestoreInstanceState(s.getSuperState());expanded=s.expanded;render();}

    public static final class SavedState extends BaseSavedState {
        boolean expanded;
        SavedState(Parcelable p){super(p);} SavedState(Parcel p){super(p);expanded=p.readInt()!=0;}
        /**
         * expanded travels as an int, 1 or 0, after the superclass state, and the Parcel
         * constructor reads it back in the same order.
         */
        @Override public void writeToParcel(Parcel out,int f){super.writeToParcel(out,f);out.writeInt(expanded?1:0);}
        public static final Creator<SavedState> CREATOR=new Creator<SavedState>(){public SavedState createFromParcel(Parcel p){return new SavedState(p);}public SavedState[] newArray(int n){return new SavedState[n];}};
    }
}
