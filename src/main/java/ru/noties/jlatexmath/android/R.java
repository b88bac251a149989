package ru.noties.jlatexmath.android;

public final class R {

    private R() {}

    public static final class attr {

        private attr() {}

        public static int jlmv_alignHorizontal = 0x7f0402a3;
        public static int jlmv_alignVertical = 0x7f0402a4;
        public static int jlmv_background = 0x7f0402a5;
        public static int jlmv_latex = 0x7f0402a6;
        public static int jlmv_textColor = 0x7f0402a7;
        public static int jlmv_textSize = 0x7f0402a8;
    }

    public static final class id {

        private id() {}

        public static int center = 0x7f0900d7;
        public static int end = 0x7f090162;
        public static int start = 0x7f090495;
    }

    public static final class styleable {

        private styleable() {}

        public static int[] JLatexMathView = {
                attr.jlmv_alignHorizontal,
                attr.jlmv_alignVertical,
                attr.jlmv_background,
                attr.jlmv_latex,
                attr.jlmv_textColor,
                attr.jlmv_textSize
        };

        public static int JLatexMathView_jlmv_alignHorizontal = 0;
        public static int JLatexMathView_jlmv_alignVertical = 1;
        public static int JLatexMathView_jlmv_background = 2;
        public static int JLatexMathView_jlmv_latex = 3;
        public static int JLatexMathView_jlmv_textColor = 4;
        public static int JLatexMathView_jlmv_textSize = 5;
    }
}
