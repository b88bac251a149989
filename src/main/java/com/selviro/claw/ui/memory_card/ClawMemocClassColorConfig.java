/*
 * A fixed palette of ten color sets. Each set holds a selected and a normal text color, and a
 * selected and a normal background color. get wraps any int into the palette's range, so callers
 * can map any counter or id onto a color set. The list cannot be changed, but its entries are
 * mutable beans returned as shared instances. A setter called on a result of get therefore changes
 * that entry for every caller.
 */
package com.selviro.claw.ui.memory_card;

import java.util.List;

public class ClawMemocClassColorConfig {

    /**
     * Entries are in id order, so each entry's list position equals its id, from 0 to 9.
     */
    private static final List<ClawMemocClassEntity> CLASS_LIST = List.of(
            new ClawMemocClassEntity(
                    0,
                    "#FFFFFF",
                    "#FF9500",
                    "#FF9500",
                    "#FFFAE6"
            ),
            new ClawMemocClassEntity(
                    1,
                    "#FFFFFF",
                    "#FF4F30",
                    "#FF4F30",
                    "#FFF0ED"
            ),
            new ClawMemocClassEntity(
                    2,
                    "#FFFFFF",
                    "#FF6A00",
                    "#FF6A00",
                    "#FFF6EA"
            ),
            new ClawMemocClassEntity(
                    3,
                    "#FFFFFF",
                    "#32ADE6",
                    "#32ADE6",
                    "#EBF7FC"
            ),
            new ClawMemocClassEntity(
                    4,
                    "#FFFFFF",
                    "#784FFF",
                    "#784FFF",
                    "#F4F0FF"
            ),
            new ClawMemocClassEntity(
                    5,
                    "#FFFFFF",
                    "#AF52DE",
                    "#AF52DE",
                    "#F6EDFC"
            ),
            new ClawMemocClassEntity(
                    6,
                    "#FFFFFF",
                    "#30B0C7",
                    "#30B0C7",
                    "#E6F9F8"
            ),
            new ClawMemocClassEntity(
                    7,
                    "#FFFFFF",
                    "#5CBC9C",
                    "#5CBC9C",
                    "#E8FBF0"
            ),
            new ClawMemocClassEntity(
                    8,
                    "#FFFFFF",
                    "#FF778B",
                    "#FE778B",
                    "#FFF1F3"
            ),
            new ClawMemocClassEntity(
                    9,
                    "#FFFFFF",
                    "#6063EE",
                    "#6063EE",
                    "#F4F6FE"
            )
    );

    /**
     * This must equal the list's size. A larger value makes get throw IndexOutOfBoundsException
     * for some indexes. A smaller value leaves the last entries unreachable through get.
     */
    public static final int CLASS_COUNT = 10;

    private ClawMemocClassColorConfig() {
    }

    public static ClawMemocClassEntity get(int index) {
        // Java's % keeps the sign of the dividend, so CLASS_COUNT is added before the second %.
        // Example: index -3 gives -3, then 7, then 7. Index 23 gives 3.
        int realIndex = ((index % CLASS_COUNT) + CLASS_COUNT) % CLASS_COUNT;
        return CLASS_LIST.get(realIndex);
    }

    public static List<ClawMemocClassEntity> getAll() {
        // The same List.of list is returned each time. add or remove on it throws
        // UnsupportedOperationException.
        return CLASS_LIST;
    }

    public static class ClawMemocClassEntity {
        private int id;

        private String textSelColor;
        private String textNorColor;
        private String bgSelColor;
        private String bgNorColor;

        public ClawMemocClassEntity() {
        }

        /**
         * Argument order is selected text, normal text, selected background, normal background,
         * which is the order used by every palette entry above.
         */
        public ClawMemocClassEntity(int id,
                                    String textSelColor,
                                    String textNorColor,
                                    String bgSelColor,
                                    String bgNorColor) {
            this.id = id;
            this.textSelColor = textSelColor;
            this.textNorColor = textNorColor;
            this.bgSelColor = bgSelColor;
            this.bgNorColor = bgNorColor;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTextSelColor() {
            return textSelColor;
        }

        public void setTextSelColor(String textSelColor) {
            this.textSelColor = textSelColor;
        }

        public String getTextNorColor() {
            return textNorColor;
        }

        public void setTextNorColor(String textNorColor) {
            this.textNorColor = textNorColor;
        }

        public String getBgSelColor() {
            return bgSelColor;
        }

        public void setBgSelColor(String bgSelColor) {
            this.bgSelColor = bgSelColor;
        }

        public String getBgNorColor() {
            return bgNorColor;
        }

        public void setBgNorColor(String bgNorColor) {
            this.bgNorColor = bgNorColor;
        }
    }
}
