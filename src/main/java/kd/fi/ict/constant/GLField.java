package kd.fi.ict.constant;

public class GLField {
    /** The id companion of a basedata field: booktype -> booktype_id. */
    public static String id_(String field) {
        return field + "_id";
    }
}
