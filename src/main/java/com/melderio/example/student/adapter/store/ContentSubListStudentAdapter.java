/*
 * Binds subsection content rows to item_content_sub_student, reusing ContentListStudentAdapter's
 * ViewHolder so that both lists read txtTitle and txtHeader the same way. Each bind writes the
 * row's name into the header and shows the header only when the row is flagged first. It picks the
 * title from the test or the material by type, as the section list does. The bean becomes the
 * row's tag for the caller's click listener.
 */
package com.melderio.example.student.adapter.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.student.adapter.store.ContentListStudentAdapter.ViewHolder;
import com.melderio.example.teacher.dao.CourseContentTeacherData.CourseBean.SectionsBean.SubsectionsBean.ContentBeanX;

import java.util.List;

/**
 * The rows of a section's subsections, as ContentListStudentAdapter shows a section's rows; a row
 * flagged first shows its subsection's name as a header above it.
 */
public class ContentSubListStudentAdapter extends RecyclerView.Adapter<ViewHolder> {
    private final Context context;
    private final View.OnClickListener onClickListener;
    /**
     * Read live from the caller, so the isFirst flags set on these beans decide which rows get a
     * header.
     */
    private final List<ContentBeanX> list;

    public ContentSubListStudentAdapter(Context context, View.OnClickListener onClickListener, List<ContentBeanX> list) {
        this.context = context;
        this.onClickListener = onClickListener;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_content_sub_student, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ContentBeanX contentBeanX = list.get(position);
        holder.txtHeader.setText(contentBeanX.getName());
        // Visibility is set in both cases. A recycled holder that last showed a header would
        // otherwise keep it on a row not flagged first.
        holder.txtHeader.setVisibility(contentBeanX.isFirst() ? View.VISIBLE : View.GONE);
        holder.txtTitle.setText(contentBeanX.getType().equalsIgnoreCase("test")
                ? contentBeanX.getTest_id().getName() : contentBeanX.getMaterial_id().getName());
        holder.itemView.setTag(contentBeanX);
        holder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
