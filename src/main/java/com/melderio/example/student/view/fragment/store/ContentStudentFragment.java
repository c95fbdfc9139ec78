/*
 * Shows one course section's content as two lists: the section's own items, and the items of all
 * its subsections flattened into one list in which each subsection's rows carry its name and a
 * header flag. Five chips filter both lists in place by kind (test, or material type 0, 1 or 2),
 * rebuilding filterList and filterSubList from allList and allSubList and then notifying the
 * adapters that hold those same list objects. The fragment is the click listener for the chips and
 * for the rows the adapters draw. A row click reads the item from the view tag and, unless the
 * section is locked, opens a test screen, a zoomable image dialog, a video screen, a PDF screen or
 * a system download. The section arrives through the constructor or, after recreation, as Gson
 * JSON in the arguments, and it must be set before init runs.
 */
package com.melderio.example.student.view.fragment.store;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.melderio.example.R;
import com.melderio.example.config.Config;
import com.melderio.example.student.adapter.store.ContentListStudentAdapter;
import com.melderio.example.student.adapter.store.ContentSubListStudentAdapter;
import com.melderio.example.student.view.activity.test.TestV2WebStudentActivity;
import com.melderio.example.teacher.dao.CourseContentTeacherData;
import com.melderio.example.teacher.views.activity.batch.ViewPdfTeacherActivity;
import com.melderio.example.teacher.views.activity.batch.WatchVideoActivity;
import com.melderio.example.utils.Util;
import com.melderio.example.views.BaseView.BaseFragment;
import com.melderio.example.views.BaseView.Env;
import com.google.android.material.chip.Chip;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ContentStudentFragment extends BaseFragment {
    /**
     * Image options built in init and used only by showFullScreenImage; null until init has run.
     */
    private DisplayImageOptions options;
    /**
     * Set to this in init before either adapter is made, because both adapters receive it and send
     * row clicks (llMain, llMainSub) back to onClick.
     */
    private View.OnClickListener onClickListener;
    private RecyclerView recycler_view, recycler_view_sub;
    private LinearLayoutManager layoutManager, layoutManagerSub;
    private Chip chipAll, chipVideo, chipDocument, chipTest, chipPhoto;
    private CourseContentTeacherData.CourseBean.SectionsBean sectionsBean;
    private ContentListStudentAdapter storeListAdapter;
    private ContentSubListStudentAdapter contentSubListStudentAdapter;
    private TextView txtNoLiveClass;
    /**
     * allList keeps the full section content, while filterList is the list the adapter holds;
     * filters clear and refill filterList in place, since a new list object would leave the
     * adapter showing the old one.
     */
    private List<CourseContentTeacherData.CourseBean.SectionsBean.ContentBean> allList = new ArrayList<>();
    /**
     * Every subsection's rows flattened in subsection order; filterSubList is the sub adapter's
     * list and is refilled from this one.
     */
    private List<CourseContentTeacherData.CourseBean.SectionsBean.SubsectionsBean.ContentBeanX> allSubList = new ArrayList<>();
    private List<CourseContentTeacherData.CourseBean.SectionsBean.ContentBean> filterList = new ArrayList<>();
    private List<CourseContentTeacherData.CourseBean.SectionsBean.SubsectionsBean.ContentBeanX> filterSubList = new ArrayList<>();

    private CoordinatorLayout coordinatorLayout;
    /**
     * When true, row clicks open nothing; the chips still filter.
     */
    private boolean isLocked = false;

    /**
     * Used by the system when it recreates the fragment; the section then comes from the arguments.
     */
    public ContentStudentFragment() {
    }

    /**
     * Section data is taken through the constructor and kept in the arguments as well, so it is
     * restored if the system recreates the fragment.
     */
    public ContentStudentFragment(CourseContentTeacherData.CourseBean.SectionsBean sectionsBean, boolean isLocked) {
        // The bean is kept both as a field and as JSON in the arguments; the field lets
        // onCreateViewPost skip parsing on the normal path.
        this.sectionsBean = sectionsBean;
        this.isLocked = isLocked;
        Bundle arguments = new Bundle();
        // Restoring from JSON yields a new bean object, so after recreation the fragment works on
        // its own copy of the section.
        arguments.putString("sectionsBean", new Gson().toJson(sectionsBean));
        arguments.putBoolean("isLocked", isLocked);
        setArguments(arguments);
    }

    @Override
    public View onCreateViewPost(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // sectionsBean is null only when the no-argument constructor was used, so this path relies
        // on the "sectionsBean" and "isLocked" arguments written by the two-argument constructor.
        if (sectionsBean == null) {
            sectionsBean = new Gson().fromJson(getArguments().getString("sectionsBean"), CourseContentTeacherData.CourseBean.SectionsBean.class);
            isLocked = getArguments().getBoolean("isLocked");
        }
        View view = inflater.inflate(R.layout.fragment_content, container, false);
        // onCreateView runs on the main thread, and runOnUiThread runs the task at once when
        // called there, so init finishes before the view is returned; getActivity() must not be
        // null at this point.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(view);
            }
        });
        return view;
    }

    private void init(View view) {
        // Any exception in setup is printed and swallowed, so the fragment can show a partly
        // set-up view, for example with chips that have no listener.
        try {
            onClickListener = this;
            // Loaded images are cached in memory and on disk, and EXIF orientation is applied when
            // decoding.
            options = new DisplayImageOptions.Builder().
                    cacheInMemory(true).
                    cacheOnDisk(true).
                    considerExifParams(true)
                    .build();
            chipAll = view.findViewById(R.id.chipAll);
            chipVideo = view.findViewById(R.id.chipVideo);
            chipDocument = view.findViewById(R.id.chipDocument);
            chipPhoto = view.findViewById(R.id.chipPhoto);
            chipTest = view.findViewById(R.id.chipTest);
            recycler_view = view.findViewById(R.id.recycler_view);
            recycler_view_sub = view.findViewById(R.id.recycler_view_sub);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            txtNoLiveClass = view.findViewById(R.id.txtNoLiveClass);

            // Both lists may change size as filters refill them, so fixed size is off; nested
            // scrolling is turned off through the view and again through ViewCompat.
            recycler_view.setHasFixedSize(false);
            recycler_view_sub.setHasFixedSize(false);
            recycler_view.setNestedScrollingEnabled(false);
            recycler_view_sub.setNestedScrollingEnabled(false);
            ViewCompat.setNestedScrollingEnabled(recycler_view, false);
            ViewCompat.setNestedScrollingEnabled(recycler_view_sub, false);

            layoutManager = new LinearLayoutManager(getContext());
            layoutManagerSub = new LinearLayoutManager(getContext());

            recycler_view.setLayoutManager(layoutManager);
            recycler_view_sub.setLayoutManager(layoutManagerSub);

            // setAdapter runs first and, when the section has no own content, reads
            // sectionsBean.getSubsections() to decide whether to show the empty message, so both
            // calls need the section to be non-null.
            setAdapter(sectionsBean.getContent());
            setSubAdapter(sectionsBean.getSubsections());

            // Chip listeners are attached last, after both adapters may exist; onClick guards each
            // notify with a size check because an empty list means its adapter was never created.
            chipAll.setOnClickListener(this);
            chipVideo.setOnClickListener(this);
            chipDocument.setOnClickListener(this);
            chipPhoto.setOnClickListener(this);
            chipTest.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With content, fills allList and filterList with the same item objects and hands filterList
     * to a new adapter. Empty content hides this list and shows txtNoLiveClass only when there are
     * also no subsections. A null list throws inside the try and is only printed.
     */
    private void setAdapter(List<CourseContentTeacherData.CourseBean.SectionsBean.ContentBean> contentBeanList) {
        try {
            if (contentBeanList.size() > 0) {
                allList.clear();
                filterList.clear();

                // Both lists start with the same items in the same order, so a filter over allList
                // keeps the section's order.
                allList.addAll(contentBeanList);
                filterList.addAll(contentBeanList);
                txtNoLiveClass.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
                // The adapter keeps a reference to filterList itself; every later filter relies on
                // that shared reference.
                storeListAdapter = new ContentListStudentAdapter(Env.currentActivity, onClickListener, filterList);
                recycler_view.setAdapter(storeListAdapter);
            } else {
                if (sectionsBean.getSubsections().size() > 0) {
                    txtNoLiveClass.setVisibility(View.GONE);
                } else {
                    txtNoLiveClass.setVisibility(View.VISIBLE);
                }
                recycler_view.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: subsection A with rows A1, A2 and subsection B with row B1 gives allSubList [A1,
     * A2, B1], with A1 and B1 flagged first and every row's name set to its subsection's name. An
     * empty subsection list hides the sub list; a null one throws inside the try.
     */
    private void setSubAdapter(List<CourseContentTeacherData.CourseBean.SectionsBean.SubsectionsBean> subsections) {
        try {
            if (subsections.size() > 0) {
                // Cleared before refilling so that a second call cannot add the rows twice.
                allSubList.clear();
                filterSubList.clear();
                for (CourseContentTeacherData.CourseBean.SectionsBean.SubsectionsBean subsectionsBean : subsections) {
                    // position restarts for each subsection, so the first content row of every
                    // subsection is flagged first and carries the subsection name; the adapter
                    // draws a header from these two fields.
                    int position = 0;
                    for (CourseContentTeacherData.CourseBean.SectionsBean.SubsectionsBean.ContentBeanX contentBeanX : subsectionsBean.getContent()) {
                        if (position == 0) {
                            contentBeanX.setFirst(true);
                            // The row's own name is overwritten with the subsection name, so after
                            // this the adapter can no longer read the original row name from this
                            // field.
                            contentBeanX.setName(subsectionsBean.getName());
                        } else {
                            contentBeanX.setFirst(false);
                            contentBeanX.setName(subsectionsBean.getName());
                        }
                        allSubList.add(contentBeanX);
                        position++;
                    }
                }
                // The sub list starts unfiltered, showing every row with the header flags set
                // above.
                filterSubList.addAll(allSubList);
                recycler_view_sub.setVisibility(View.VISIBLE);
                contentSubListStudentAdapter = new ContentSubListStudentAdapter(Env.currentActivity, onClickListener, filterSubList);
                recycler_view_sub.setAdapter(contentSubListStudentAdapter);
            } else {
                // Without subsections only the sub list is hidden; txtNoLiveClass keeps whatever
                // setAdapter chose.
                recycler_view_sub.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One handler serves the five chips and both row layouts. Chips refill the filter lists and
     * recolour themselves; rows dispatch on the clicked item's type.
     */
    @Override
    public void onClick(View v) {
        // Counts the sub rows a filter has matched so far; only the first match of a pass gets the
        // header flag.
        int position = 0;
        switch (v.getId()) {
            case R.id.chipAll:
                changeChipColour(chipAll, chipPhoto, chipDocument, chipVideo, chipTest);
                // Skipped when the section has no own content, because storeListAdapter is then
                // null.
                if (allList.size() > 0) {
                    filterList.clear();
                    filterList.addAll(allList);
                    storeListAdapter.notifyDataSetChanged();
                }
                if (allSubList.size() > 0) {
                    filterSubList.clear();
                    // Flags set by the type filters are cleared, so again only the first row of
                    // each subsection carries its header.
                    for (CourseContentTeacherData.CourseBean.SectionsBean.SubsectionsBean subsectionsBean : sectionsBean.getSubsections()) {
                        // Each subsection's row 0 is set first and every later row is cleared,
                        // which undoes flags the type filters set on rows deeper in a subsection.
                        for (int i = 0; i < subsectionsBean.getContent().size(); i++) {
                            subsectionsBean.getContent().get(i).setFirst(i == 0);
                        }
                    }
                    filterSubList.addAll(allSubList);
                    contentSubListStudentAdapter.notifyDataSetChanged();
                }
                break;
            // The video filter keeps non-test items whose material type is 2, the same type that a
            // row click opens in WatchVideoActivity.
            case R.id.chipVideo:
                if (allList.size() > 0) {
                    filterList.clear();
                    for (CourseContentTeacherData.CourseBean.SectionsBean.ContentBean contentBean : allList) {
                        // Test items are ruled out before the material is read, so a test item's
                        // material_id is never touched here; test rows use getTest_id instead.
                        if (!contentBean.getType().equalsIgnoreCase("test")) {
                            if (contentBean.getMaterial_id().getType() == 2) {
                                filterList.add(contentBean);
                            }
                        }
                    }
                    storeListAdapter.notifyDataSetChanged();
                }

                changeChipColour(chipVideo, chipPhoto, chipDocument, chipAll, chipTest);

                if (allSubList.size() > 0) {
                    filterSubList.clear();
                    for (CourseContentTeacherData.CourseBean.SectionsBean.SubsectionsBean.ContentBeanX contentBeanX : allSubList) {
                        if (!contentBeanX.getType().equalsIgnoreCase("test")) {
                            // Example: allSubList [A1 video, A2 document, B1 video] gives
                            // filterSubList [A1, B1]. A1 is set first here, and B1 still has the
                            // flag from setSubAdapter, so both draw a header.
                            if (contentBeanX.getMaterial_id().getType() == 2) {
                                // Only the first video row of the sub list is marked first, as in
                                // the photo, document and test filters. The flag is only ever set
                                // true here, so rows keep it when the filter changes; the All chip
                                // resets it.
                                if (position == 0) {
                                    contentBeanX.setFirst(true);
                                }
                                filterSubList.add(contentBeanX);
                                position++;
                            }
                        }
                    }
                    contentSubListStudentAdapter.notifyDataSetChanged();
                }
                break;
            // Keeps non-test items of material type 1, the type a row click shows in the
            // full-screen image dialog.
            case R.id.chipPhoto:
                changeChipColour(chipPhoto, chipDocument, chipVideo, chipAll, chipTest);
                if (allList.size() > 0) {
                    filterList.clear();
                    for (CourseContentTeacherData.CourseBean.SectionsBean.ContentBean contentBean : allList) {
                        if (!contentBean.getType().equalsIgnoreCase("test")) {
                            if (contentBean.getMaterial_id().getType() == 1) {
                                filterList.add(contentBean);
                            }
                        }
                    }
                    storeListAdapter.notifyDataSetChanged();
                }
                if (allSubList.size() > 0) {
                    filterSubList.clear();
                    for (CourseContentTeacherData.CourseBean.SectionsBean.SubsectionsBean.ContentBeanX contentBeanX : allSubList) {
                        if (!contentBeanX.getType().equalsIgnoreCase("test")) {
                            if (contentBeanX.getMaterial_id().getType() == 1) {
                                if (position == 0) {
                                    contentBeanX.setFirst(true);
                                }
                                filterSubList.add(contentBeanX);
                                position++;
                            }
                        }
                    }
                    contentSubListStudentAdapter.notifyDataSetChanged();
                }
                break;
            // Keeps non-test items of material type 0, the type a row click passes to
            // viewDocuments or viewDocumentsSub.
            case R.id.chipDocument:
                changeChipColour(chipDocument, chipPhoto, chipVideo, chipAll, chipTest);
                if (allList.size() > 0) {
                    filterList.clear();
                    for (CourseContentTeacherData.CourseBean.SectionsBean.ContentBean contentBean : allList) {
                        if (!contentBean.getType().equalsIgnoreCase("test")) {
                            if (contentBean.getMaterial_id().getType() == 0) {
                                filterList.add(contentBean);
                            }
                        }
                    }
                    storeListAdapter.notifyDataSetChanged();
                }
                if (allSubList.size() > 0) {
                    filterSubList.clear();
                    for (CourseContentTeacherData.CourseBean.SectionsBean.SubsectionsBean.ContentBeanX contentBeanX : allSubList) {
                        if (!contentBeanX.getType().equalsIgnoreCase("test")) {
                            if (contentBeanX.getMaterial_id().getType() == 0) {
                                if (position == 0) {
                                    contentBeanX.setFirst(true);
                                }
                                filterSubList.add(contentBeanX);
                                position++;
                            }
                        }
                    }
                    contentSubListStudentAdapter.notifyDataSetChanged();
                }
                break;
            // Keeps only items whose type is "test", matched case-insensitively; material type is
            // not checked for these.
            case R.id.chipTest:
                changeChipColour(chipTest, chipPhoto, chipDocument, chipVideo, chipAll);
                if (allList.size() > 0) {
                    filterList.clear();
                    for (CourseContentTeacherData.CourseBean.SectionsBean.ContentBean contentBean : allList) {
                        if (contentBean.getType().equalsIgnoreCase("test")) {
                            filterList.add(contentBean);
                        }
                    }
                    storeListAdapter.notifyDataSetChanged();
                }
                if (allSubList.size() > 0) {
                    filterSubList.clear();
                    for (CourseContentTeacherData.CourseBean.SectionsBean.SubsectionsBean.ContentBeanX contentBeanX : allSubList) {
                        if (contentBeanX.getType().equalsIgnoreCase("test")) {
                            if (position == 0) {
                                contentBeanX.setFirst(true);
                            }
                            filterSubList.add(contentBeanX);
                            position++;
                        }
                    }
                    contentSubListStudentAdapter.notifyDataSetChanged();
                }
                break;
            // A row of the section's own list; the cast requires the adapter to have tagged the
            // row view with its ContentBean.
            case R.id.llMain:
                if (!isLocked) {
                    final CourseContentTeacherData.CourseBean.SectionsBean.ContentBean contentBean = (CourseContentTeacherData.CourseBean.SectionsBean.ContentBean) v.getTag();
                    // Tests open TestV2WebStudentActivity with the test's id; other items dispatch
                    // on material type 1, 2 or 0, and any other type value does nothing.
                    if (contentBean.getType().equalsIgnoreCase("test")) {
                        Intent intent = new Intent(Env.currentActivity, TestV2WebStudentActivity.class);
                        intent.putExtra("test_id", contentBean.getTest_id().get_id());
                        // Started for a result with request code 105 and passed the test's id
                        // under "test_id".
                        startActivityForResult(intent, 105);
                        Util.startAct(Env.currentActivity);
                    } else {
                        if (contentBean.getMaterial_id().getType() == 1) {
                            showFullScreenImage(contentBean.getMaterial_id().getLink(), contentBean.getMaterial_id().get_id());
                        } else if (contentBean.getMaterial_id().getType() == 2) {
                            Intent intent = new Intent(Env.currentActivity, WatchVideoActivity.class);
                            // The material link goes to the video screen as "videoId", and its id
                            // as "id".
                            intent.putExtra("videoId", contentBean.getMaterial_id().getLink());
                            intent.putExtra("id", contentBean.getMaterial_id().get_id());
                            startActivity(intent);
                            Util.startAct(Env.currentActivity);
                        } else if (contentBean.getMaterial_id().getType() == 0) {
                            viewDocuments(contentBean.getMaterial_id());
                        }
                    }
                }
                break;
            // A subsection row; it follows the same dispatch as llMain, but its tag is a
            // ContentBeanX, so documents go through viewDocumentsSub, which takes that material
            // type.
            case R.id.llMainSub:
                if (!isLocked) {
                    final CourseContentTeacherData.CourseBean.SectionsBean.SubsectionsBean.ContentBeanX contentBeanX = (CourseContentTeacherData.CourseBean.SectionsBean.SubsectionsBean.ContentBeanX) v.getTag();
                    if (contentBeanX.getType().equalsIgnoreCase("test")) {
                        Intent intent = new Intent(Env.currentActivity, TestV2WebStudentActivity.class);
                        intent.putExtra("test_id", contentBeanX.getTest_id().get_id());
                        startActivityForResult(intent, 105);
                        Util.startAct(Env.currentActivity);
                    } else {
                        if (contentBeanX.getMaterial_id().getType() == 1) {
                            showFullScreenImage(contentBeanX.getMaterial_id().getLink(), contentBeanX.getMaterial_id().get_id());
                        } else if (contentBeanX.getMaterial_id().getType() == 2) {
                            Intent intent = new Intent(Env.currentActivity, WatchVideoActivity.class);
                            intent.putExtra("videoId", contentBeanX.getMaterial_id().getLink());
                            intent.putExtra("id", contentBeanX.getMaterial_id().get_id());
                            startActivity(intent);
                            Util.startAct(Env.currentActivity);
                        } else if (contentBeanX.getMaterial_id().getType() == 0) {
                            viewDocumentsSub(contentBeanX.getMaterial_id());
                        }
                    }
                }
                break;
        }
    }

    /**
     * Gives the first chip the primary background with white text and the other four a white
     * background with grey text. Each filter case passes the clicked chip first and the remaining
     * four in any order.
     */
    private void changeChipColour(Chip chip, Chip chipB, Chip chipC, Chip chipD, Chip chipE) {
        try {
            chip.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            chip.setTextColor(getResources().getColor(R.color.white));

            chipB.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            chipB.setTextColor(getResources().getColor(R.color.material_grey800));

            chipC.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            chipC.setTextColor(getResources().getColor(R.color.material_grey800));

            chipD.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            chipD.setTextColor(getResources().getColor(R.color.material_grey800));

            chipE.setChipBackgroundColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            chipE.setTextColor(getResources().getColor(R.color.material_grey800));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the material link to a fixed base address. On API 21 and later a link ending in
     * ".pdf", in any letter case, opens ViewPdfTeacherActivity; other links, and every link below
     * API 21, are downloaded by the system DownloadManager. Example: "notes/unit1.PDF" opens the
     * PDF screen, while "notes/unit1.docx" is downloaded and saved as "unit1.docx".
     */
    private void viewDocuments(CourseContentTeacherData.CourseBean.SectionsBean.ContentBean.MaterialIdBean materialIdBean) {
        String url = "https://api2.content.example/" + materialIdBean.getLink();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (url.toLowerCase().endsWith(".pdf")) {
                Intent intent = new Intent(Env.currentActivity, ViewPdfTeacherActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("id", materialIdBean.get_id());
                startActivity(intent);
                Util.startAct(Env.currentActivity);
            } else {
                // The system DownloadManager does the transfer; the notification stays visible
                // while it runs and after it finishes.
                DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                request.setTitle(materialIdBean.getName());
                request.setDescription(getResources().getString(R.string.downloading));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                // The file is left out of the system Downloads app's list.
                request.setVisibleInDownloadsUi(false);

                // From API 26 the file goes to the app's own Documents folder; older versions use
                // public Downloads. The file is named by the URL's last path segment.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    request.setDestinationInExternalFilesDir(Env.currentActivity, Environment.DIRECTORY_DOCUMENTS, Uri.parse(url).getLastPathSegment());
                } else {
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).getLastPathSegment());
                }
                // The download id that enqueue returns is not kept, so the receiver below cannot
                // tell this download apart from others.
                downloadManager.enqueue(request);

                // A new receiver is registered on every download and unregisters itself on the
                // first completion; any download completion dismisses the progress dialog, not
                // only this one.
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Util.dismissProDialog();
                        context.unregisterReceiver(this);
                    }
                };
                // Registered on the activity's context; the receiver unregisters itself through
                // the context it receives, which is the one it was registered on.
                getActivity().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                // A progress dialog opens after the download is queued and stays until a
                // download-complete broadcast reaches the receiver.
                Util.showProMessageDialog(Env.currentActivity, getResources().getString(R.string.downloading));
            }
        } else {
            // Below API 21 the document is downloaded without the PDF check, using the same
            // request settings, receiver and progress dialog as above.
            DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            request.setTitle(materialIdBean.getName());
            request.setDescription(getResources().getString(R.string.downloading));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            request.setVisibleInDownloadsUi(false);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                request.setDestinationInExternalFilesDir(Env.currentActivity, Environment.DIRECTORY_DOCUMENTS, Uri.parse(url).getLastPathSegment());
            } else {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).getLastPathSegment());
            }
            downloadManager.enqueue(request);

            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Util.dismissProDialog();
                    context.unregisterReceiver(this);
                }
            };
            getActivity().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            Util.showProMessageDialog(Env.currentActivity, getResources().getString(R.string.downloading));
        }
    }

    /**
     * Works like viewDocuments for a subsection's material: a PDF opens the PDF screen on API 21
     * and later, and any other document is downloaded with a progress dialog until a download
     * completes.
     */
    private void viewDocumentsSub(CourseContentTeacherData.CourseBean.SectionsBean.SubsectionsBean.ContentBeanX.MaterialIdBeanX materialIdBean) {
        String url = "https://api2.content.example/" + materialIdBean.getLink();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (url.toLowerCase().endsWith(".pdf")) {
                Intent intent = new Intent(Env.currentActivity, ViewPdfTeacherActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("id", materialIdBean.get_id());
                startActivity(intent);
                Util.startAct(Env.currentActivity);
            } else {
                DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                request.setTitle(materialIdBean.getName());
                request.setDescription(getResources().getString(R.string.downloading));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                request.setVisibleInDownloadsUi(false);

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    request.setDestinationInExternalFilesDir(Env.currentActivity, Environment.DIRECTORY_DOCUMENTS, Uri.parse(url).getLastPathSegment());
                } else {
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).getLastPathSegment());
                }
                downloadManager.enqueue(request);

                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Util.dismissProDialog();
                        context.unregisterReceiver(this);
                    }
                };
                getActivity().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                Util.showProMessageDialog(Env.currentActivity, getResources().getString(R.string.downloading));
            }
        } else {
            DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            request.setTitle(materialIdBean.getName());
            request.setDescription(getResources().getString(R.string.downloading));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            request.setVisibleInDownloadsUi(false);

            // The file name again comes from the URL's last path segment, so two links ending in
            // the same segment save to the same name in the target folder.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                request.setDestinationInExternalFilesDir(Env.currentActivity, Environment.DIRECTORY_DOCUMENTS, Uri.parse(url).getLastPathSegment());
            } else {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).getLastPathSegment());
            }
            downloadManager.enqueue(request);

            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Util.dismissProDialog();
                    context.unregisterReceiver(this);
                }
            };
            getActivity().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            Util.showProMessageDialog(Env.currentActivity, getResources().getString(R.string.downloading));
        }
    }

    /**
     * Shows the image in a full-screen dialog with pinch zoom. When it is closed, reports how long
     * it was open, together with the material id. Example: closed 12,500 ms after opening gives
     * (12500) / 1000 = 12 seconds, since long division truncates.
     */
    private void showFullScreenImage(String imageName, final String id) {
        try {
            // The start time is taken when the dialog is built, just before it is shown, so the
            // reported time covers the whole time on screen.
            final long now = System.currentTimeMillis();
            final Dialog nagDialog = new Dialog(Env.currentActivity,R.style.dialogTheme);
            // The feature has to be requested before setContentView.
            nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back and outside touches cannot close the dialog, so the close button is the only
            // way out and the report is sent on every close while online.
            nagDialog.setCancelable(false);
            nagDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            nagDialog.setContentView(R.layout.preview_image);
            ImageView ivClose = nagDialog.findViewById(R.id.btnIvClose);
            ImageView ivPreview = nagDialog.findViewById(R.id.iv_preview_image);

            // ImageMatrixTouchHandler handles pinch zoom and pan on the preview image.
            ivPreview.setOnTouchListener(new ImageMatrixTouchHandler(Env.currentActivity));

            ImageLoader imageLoader = ImageLoader.getInstance();
            // The image name is appended to the same base address the documents use, and is loaded
            // with the cached options built in init.
            imageLoader.displayImage("https://api2.content.example/" + imageName, ivPreview, options);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nagDialog.dismiss();
                    // Without internet the dialog still closes, but no report is sent for that
                    // viewing.
                    if (Util.hasInternet(getContext())) {
                        // report how many seconds the image was on screen
                        // The argument 2 is passed unchanged to the report call; its meaning is
                        // not defined in this class.
                        Util.updateReport(Config.getUserType(), 2, (System.currentTimeMillis() - now) / 1000, id);
                    }
                }
            });
            // The dialog and its close listener live only in this call; nothing in the fragment
            // keeps a reference to them.
            nagDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
