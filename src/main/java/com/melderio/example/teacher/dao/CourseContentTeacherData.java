/*
 * Plain holders that Gson fills by field name from the course JSON. A course has sections; a
 * section has content rows and subsections; a subsection has a name and its own content rows. Each
 * content row points at a test or a material, and the adapters choose between them by the type
 * string. Only the subsection row's name and first have setters, so code can change them after
 * parsing. Keys missing from the JSON leave object fields null, ints 0 and booleans false.
 */
package com.melderio.example.teacher.dao;

import java.util.List;

/**
 * A course as the server's JSON gives it, read with Gson: course, its sections, each section's
 * content rows and its subsections with their own content rows.
 */
public class CourseContentTeacherData {
    /**
     * Field names must match the JSON keys exactly, underscores included, since no annotations
     * rename them.
     */
    private CourseBean course;

    public CourseBean getCourse() {
        return course;
    }

    public static class CourseBean {
        private List<SectionsBean> sections;

        /**
         * Null when the JSON has no sections key. MainActivity indexes this list directly, so it
         * must hold the requested section index.
         */
        public List<SectionsBean> getSections() {
            return sections;
        }

        public static class SectionsBean {
            private List<ContentBean> content;
            private List<SubsectionsBean> subsections;

            public List<ContentBean> getContent() {
                return content;
            }

            public List<SubsectionsBean> getSubsections() {
                return subsections;
            }

            /**
             * Shared by section rows and subsection rows, which both read name for their title.
             */
            public static class TestIdBean {
                private String _id;
                private String name;

                public String get_id() {
                    return _id;
                }

                public String getName() {
                    return name;
                }
            }

            public static class ContentBean {
                /** "test", or the kind of a material row. */
                private String type;
                /**
                 * Read by the adapters only when type is not "test".
                 */
                private MaterialIdBean material_id;
                private TestIdBean test_id;

                public String getType() {
                    return type;
                }

                public MaterialIdBean getMaterial_id() {
                    return material_id;
                }

                public TestIdBean getTest_id() {
                    return test_id;
                }

                /**
                 * Also the base of MaterialIdBeanX, so subsection materials carry the same four
                 * fields.
                 */
                public static class MaterialIdBean {
                    private String _id;
                    private String name;
                    private String link;
                    /** 0 document, 1 image, 2 video. */
                    private int type;

                    public String get_id() {
                        return _id;
                    }

                    public String getName() {
                        return name;
                    }

                    public String getLink() {
                        return link;
                    }

                    public int getType() {
                        return type;
                    }
                }
            }

            public static class SubsectionsBean {
                private String name;
                private List<ContentBeanX> content;

                public String getName() {
                    return name;
                }

                public List<ContentBeanX> getContent() {
                    return content;
                }

                public static class ContentBeanX {
                    private String type;
                    /**
                     * Shown by the sub adapter as the header when first is set. setName lets it be
                     * filled after parsing.
                     */
                    private String name;
                    private MaterialIdBeanX material_id;
                    private TestIdBean test_id;
                    /** Set by the content screen: the row shows name as a header above it. */
                    private boolean first;

                    public String getType() {
                        return type;
                    }

                    public String getName() {
                        return name;
                    }

                    public void setName(String name) {
                        this.name = name;
                    }

                    public MaterialIdBeanX getMaterial_id() {
                        return material_id;
                    }

                    public TestIdBean getTest_id() {
                        return test_id;
                    }

                    public boolean isFirst() {
                        return first;
                    }

                    public void setFirst(boolean first) {
                        this.first = first;
                    }

                    /**
                     * Adds nothing. Gson fills the inherited MaterialIdBean fields through the
                     * superclass.
                     */
                    public static class MaterialIdBeanX extends ContentBean.MaterialIdBean {
                    }
                }
            }
        }
    }
}
