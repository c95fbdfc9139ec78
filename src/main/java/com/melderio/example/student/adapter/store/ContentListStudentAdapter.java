/*
 * Binds each content row of a section to the item_content_student layout. The title is the test's
 * name when the row's type is "test", in any letter case, and the material's name otherwise.
 * onBindViewHolder reads the caller's list at bind time, so a change to that list shows once the
 * caller notifies this adapter. The caller learns which row was tapped from the view's tag, which
 * holds the bound ContentBean.
 */
package com.melderio.example.student.adapter.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.CourseContentTeacherData.CourseBean.SectionsBean.ContentBean;

import java.util.List;

/**
 * A section's content rows. The list is the caller's own instance, refilled by its filters; each
 * row carries its bean as tag and hands clicks to the caller's listener.
 */
public class ContentListStudentAdapter extends RecyclerView.Adapter<ContentListStudentAdapter.ViewHolder> {
    private final Context context;
    private final View.OnClickListener onClickListener;
    /**
     * Not copied. getItemCount and every bind follow whatever this list holds at that moment.
     */
    private final List<ContentBean> list;

    public ContentListStudentAdapter(Context context, View.OnClickListener onClickListener, List<ContentBean> list) {
        this.context = context;
        this.onClickListener = onClickListener;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so that the layout's own layout parameters apply.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_content_student, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ContentBean contentBean = list.get(position);
        holder.txtTitle.setText(contentBean.getType().equalsIgnoreCase("test")
                ? contentBean.getTest_id().getName() : contentBean.getMaterial_id().getName());
        // Set on every bind because holders are recycled. Without it, a reused row would hand the
        // listener the bean of the row it showed before.
        holder.itemView.setTag(contentBean);
        holder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Shared with ContentSubListStudentAdapter. Only that adapter writes txtHeader, and
     * findViewById gives null when a layout has no such view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtTitle;
        final TextView txtHeader;

        public ViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtHeader = itemView.findViewById(R.id.txtHeader);
        }
    }
}
