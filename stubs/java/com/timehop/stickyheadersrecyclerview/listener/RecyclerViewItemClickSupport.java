// Stand-in for the click helper of the sticky-headers library (the served 0.4.3 has no listener
// package): click and long-click on a RecyclerView's rows, one helper kept on each view.
package com.timehop.stickyheadersrecyclerview.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewItemClickSupport {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView parent, View view, int position, long id);
    }

    private static final int TAG_KEY = 0x7f7f0001;
    private final RecyclerView recyclerView;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    private final View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
            if (clickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(recyclerView, v, holder.getAdapterPosition(), holder.getItemId());
            }
        }
    };

    private final View.OnLongClickListener onLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
            return longClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION
                    && longClickListener.onItemLongClick(recyclerView, v, holder.getAdapterPosition(), holder.getItemId());
        }
    };

    private RecyclerViewItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setTag(TAG_KEY, this);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(onClick);
                view.setOnLongClickListener(onLongClick);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /** The helper kept on this view, made on first use. */
    public static RecyclerViewItemClickSupport addTo(RecyclerView view) {
        Object support = view.getTag(TAG_KEY);
        return support != null ? (RecyclerViewItemClickSupport) support : new RecyclerViewItemClickSupport(view);
    }

    public RecyclerViewItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
        return this;
    }

    public RecyclerViewItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
        return this;
    }
}
