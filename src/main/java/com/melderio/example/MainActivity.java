package com.melderio.example;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.melderio.example.config.Config;
import com.melderio.example.student.view.fragment.store.ContentStudentFragment;
import com.melderio.example.teacher.dao.CourseContentTeacherData;
import com.melderio.example.views.BaseView.Env;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The launcher: shows the student's content screen for one section of a course. Extras: course
 * (the course JSON), section (its index, 0 when absent) and user_type (the signed-in user's type).
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the fragment is committed, so Env.currentActivity already points at this
        // screen while the fragment builds its views.
        Env.currentActivity = this;
        // The loader is set up once per process; a recreated activity finds it already set up and
        // skips this.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        // Stored before any screen can report, so reports carry this user type; null when the
        // extra is absent.
        Config.setUserType(getIntent().getStringExtra("user_type"));
        CourseContentTeacherData data = new Gson().fromJson(getIntent().getStringExtra("course"), CourseContentTeacherData.class);
        // The course extra must hold a course whose sections reach the section index; otherwise
        // one of these calls throws.
        CourseContentTeacherData.CourseBean.SectionsBean sectionsBean = data.getCourse().getSections().get(getIntent().getIntExtra("section", 0));
        // The store locks a course that isn't bought; this program holds no purchase, so it stays locked.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new ContentStudentFragment(sectionsBean, true))
                .commit();
    }
}
