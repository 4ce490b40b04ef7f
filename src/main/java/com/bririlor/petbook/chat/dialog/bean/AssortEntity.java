/*
 * Parcelable model of a category group. writeToParcel stores name, accounting_type and both child
 * lists in a fixed order, and the Parcel constructor reads them back in that order. The nested
 * AssortDetailEntity holds one child with local checked/checkBox flags, which isAllChecked reads
 * to decide whether the whole group is selected.
 */
package com.bririlor.petbook.chat.dialog.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A parent category with its child categories, as the server sends it: children from
 * v1/categories, childs from v2/user/get-category. accounting_type -1 is expense.
 */
public class AssortEntity implements Parcelable {

    private String name;
    private int accounting_type;
    /**
     * Either list may be null when a reply lacks it. A null list is written by writeTypedList and
     * read back as null.
     */
    private ArrayList<AssortDetailEntity> children;
    private ArrayList<AssortDetailEntity> childs;

    public AssortEntity() {
    }

    /**
     * Reads must mirror writeToParcel's order exactly: swapping any two fields would shift every
     * field after it.
     */
    protected AssortEntity(Parcel in) {
        name = in.readString();
        accounting_type = in.readInt();
        children = in.createTypedArrayList(AssortDetailEntity.CREATOR);
        childs = in.createTypedArrayList(AssortDetailEntity.CREATOR);
    }

    public String getName() {
        return name;
    }

    public int getAccounting_type() {
        return accounting_type;
    }

    public ArrayList<AssortDetailEntity> getChildren() {
        return children;
    }

    public ArrayList<AssortDetailEntity> getChilds() {
        return childs;
    }

    /**
     * True when every real child (not the "select all" row) is checked; false with no children.
     */
    public boolean isAllChecked() {
        // Only childs is examined; children plays no part here.
        if (childs == null) {
            return false;
        }
        // Example: [select-all, A checked, B unchecked] gives false; [select-all, A checked] gives
        // true; [select-all] alone gives false, since any stays false.
        boolean any = false;
        for (AssortDetailEntity child : childs) {
            if (child.isCheckBox()) {
                continue;
            }
            if (!child.isChecked()) {
                return false;
            }
            any = true;
        }
        return any;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(accounting_type);
        dest.writeTypedList(children);
        dest.writeTypedList(childs);
    }

    /**
     * Parcelable requires a static field named CREATOR, which the framework looks up to rebuild
     * instances.
     */
    public static final Creator<AssortEntity> CREATOR = new Creator<AssortEntity>() {
        @Override
        public AssortEntity createFromParcel(Parcel in) {
            return new AssortEntity(in);
        }

        @Override
        public AssortEntity[] newArray(int size) {
            return new AssortEntity[size];
        }
    };

    /**
     * One child category; checked and checkBox are local picker state (checkBox marks the
     * "select all" row the budget picker puts first).
     */
    public static class AssortDetailEntity implements Parcelable, Serializable {

        /**
         * id, name and image_x2 come from the server; checked and checkBox exist only on the
         * device.
         */
        private int id;
        private String name;
        private String image_x2;
        private boolean checked;
        private boolean checkBox;

        public AssortDetailEntity() {
        }

        /**
         * Booleans were written as one byte each; any non-zero byte reads as true.
         */
        protected AssortDetailEntity(Parcel in) {
            id = in.readInt();
            name = in.readString();
            image_x2 = in.readString();
            checked = in.readByte() != 0;
            checkBox = in.readByte() != 0;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImage_x2() {
            return image_x2;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public boolean isCheckBox() {
            return checkBox;
        }

        public void setCheckBox(boolean checkBox) {
            this.checkBox = checkBox;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeString(image_x2);
            // Stored as 1 or 0, in the order the Parcel constructor reads them.
            dest.writeByte((byte) (checked ? 1 : 0));
            dest.writeByte((byte) (checkBox ? 1 : 0));
        }

        public static final Creator<AssortDetailEntity> CREATOR = new Creator<AssortDetailEntity>() {
            @Override
            public AssortDetailEntity createFromParcel(Parcel in) {
                return new AssortDetailEntity(in);
            }

            @Override
            public AssortDetailEntity[] newArray(int size) {
                return new AssortDetailEntity[size];
            }
        };
    }
}
