/*
 * Maps integer summary-template ids to a short display label and to a block of instruction text
 * that tells a text model how to turn a speech-to-text transcript into a structured summary. Each
 * template pairs a public int id with a public String prompt. getName and getTemplatePrompt are
 * two separate switches over the same ids, so the label and the prompt for an id agree only while
 * both switches are edited together. Both methods are static, read nothing but final constants,
 * and can be called in any order. Unknown ids are never rejected: getName falls back to the label
 * "common" and getTemplatePrompt to GENERAL_PROMPT.
 */
package com.selviro.ai.constant;

/**
 * Has only static members, so it is used through the class name and never needs an instance; every
 * field is a final constant, so nothing here changes at run time.
 */
public class SolTemplate {
    /**
     * Returns a readable label for a template id by exact match against the int constants below,
     * with no range check and no exception. Example: getName(1070) hits the VIDEO case and returns
     * "video", while getName(1110), getName(0) or getName(-5) match no case and fall to the
     * default. The labels are lower-case English except the steel pre-shift label, which keeps its
     * capital letter and parentheses, so any comparison against these strings has to match that
     * exact text.
     */
    public static String getName(int id) {
        // Case labels must be compile-time constants. That holds because every id is a static
        // final int set from a literal. Making an id non-final or computing it at run time would
        // stop this switch from compiling, and giving two ids the same number would be rejected as
        // a duplicate case label.
        switch (id) {
            case GENERAL: {
                return "general";
            }
            case SALES: {
                return "sales";
            }
            case WEEKLY_MEETING: {
                return "weekly meeting";
            }
            case INTERVIEW: {
                return "interview";
            }
            case LECTURE: {
                return "lecture";
            }
            case SPEECH: {
                return "speech";
            }
            case COURSE: {
                return "course";
            }
            case VIDEO: {
                return "video";
            }
            case REPORT: {
                return "report";
            }
            case DISCUSSION: {
                return "discussion";
            }
            case AFTER_SALES_SUPPORT: {
                return "after sales support";
            }
            case SUPPLIER_INTERVIEW: {
                return "supplier interview";
            }
            case PRE_SHIFT_MEETING_STEEL: {
                return "pre-shift meeting (Steel)";
            }
            case FORMAL_MEETING: {
                return "formal meeting";
            }
            // Reached for any id outside the fourteen constants listed above. "common" differs
            // from the GENERAL label "general", yet getTemplatePrompt sends both GENERAL and
            // unknown ids to GENERAL_PROMPT. So id 1000 and an unrecognised id can be told apart
            // by label but get the same prompt.
            default: {
                return "common";
            }
        }
    }

    /**
     * Ids rise in steps of 10 from 1000 to 1100, then continue at 1120, 1130 and 1140. Nothing
     * uses 1110, so that value goes to the default branch of both lookups.
     */
    public static final int GENERAL = 1000;
    /**
     * Default prompt: getTemplatePrompt returns it for GENERAL and for every id it does not match.
     * It asks for four Markdown "###" sections (theme, background, agenda, to-dos and decisions).
     * Agenda items are "####" numbered titles with "(1)"-style sub-items, and it forbids "-", "*"
     * and "+" bullets and any inferred content. It also requires the headings and the body to
     * follow the language and script of the transcript. Its format block therefore gives bracketed
     * placeholder headings to be written in the input language, unlike the fixed English headings
     * in REPORT_PROMPT.
     */
    public static final String GENERAL_PROMPT = "1. Task Requirements: Your task is to generate a meeting summary based on the provided speech-to-text. All information must originate from the speech-to-text. Adding fictitious information, drawing conclusions through deduction, and using unordered list symbols such as -, *, and + are prohibited. Please read the prompt carefully before proceeding.\n" +
            "\n" +
            "2. Content Requirements:\n\n" +
            "The meeting summary is divided into the following sections, each requiring specific content: \"Meeting Theme,\" \"Meeting Content,\" \"Agenda and Discussion,\" and \"To-Do Items.\" Specifically:\n\n" +
            "--\"Meeting Theme\": Briefly summarize the meeting name in one sentence.\n\n" +
            "--\"Meeting Content\": Summarize the meeting background (i.e., the reason for holding the meeting) and the expected objectives in one paragraph.\n\n" +
            "--\"Main Agenda\": Treat \"Agenda\" as a title and list it using the sequence numbers 1, 2, 3. If the agenda contains clear key points, important viewpoints and opinions, decisions, and conclusions, they should be output as \"Sub-Agenda\" items, strictly listed using the sequence numbers (1), (2), and (3).\n\n" +
            "--\"To-Do Items or Decisions\": Extract all to-do tasks or decisions mentioned in the speech-to-text. No inferences are allowed, and no content not present in the meeting is allowed to be output. Please list the items in the order of (1), (2), (3).\n\n" +
            "3. Output Requirements:\n\n" +
            "--Unordered sorting is prohibited.\n\n" +
            "--To-dos or decisions should be as specific as possible, and similar tasks or decisions should be merged.\n\n" +
            "--The language style of the generated content should be professional, concise, objective, and formal.\n\n" +
            "--STRICT LANGUAGE & FONT RULE: The entire output—including all Markdown headings, section titles, and content—MUST strictly match the exact language and writing script (Traditional Chinese, Simplified Chinese, or English) of the provided speech-to-text. If the input is in Traditional Chinese (繁體中文), you MUST output everything (headings and content) in Traditional Chinese (e.g., '### 一、 会議主題' is forbidden, use '### 一、 会議主題' or '### 一、 會議主題' correctly - specifically: '### 一、 會議主題', '### 二、 會議內容', '### 三、 主要議程', '### 四、 待辦事項與決策'). Never convert Traditional Chinese into Simplified Chinese.\n\n" +
            "4. Format Description (Dynamically translate and write these headings in the exact language and script/font of the input):\n" +
            "\n" +
            "### [Meeting Topic Heading in Input Language & Script]\n" +
            "\n" +
            "{{Meeting Topic Content}}\n" +
            "\n" +
            "### [Meeting Content Heading in Input Language & Script]\n" +
            "\n" +
            "{{Meeting Content Body}}\n" +
            "\n" +
            "### [Main Agenda Heading in Input Language & Script]\n" +
            "\n" +
            "#### 1. {{Agenda Title}}\n" +
            "\n" +
            "(1) {{Sub-Agenda Item}}\n" +
            "\n" +
            "### [To-Dos and Decisions Heading in Input Language & Script]\n" +
            "\n" +
            "(1) {{To-Do Task Content}}";


    /**
     * Sales-call template, labelled "sales" by getName.
     */
    public static final int SALES = 1010;
    /**
     * Six numbered steps. Steps one to five extract named sections in square brackets (basic
     * information, communication points, to-dos, customer profile and pain points, solutions), and
     * each is dropped when the transcript has nothing for it. Step six is the only one that asks
     * for inferred content: a follow-up call script based on the earlier sections. No Markdown
     * format block is given, so heading layout is left to the model.
     */
    public static final String SALES_PROMPT = "1. Extract [Basic Information]: Display the sales call's basic information, decision status, content summary, and important data such as quantities, purposes, prices, and duration. Do not display if no specific content exists.\n" +
            "\n" +
            "2. Extract [Communication Key Points]: List the sub-agenda items in the sales process, using each sub-agenda as a title and key details as paragraph content. These may include: customer needs, proposals made by the salesperson, customer responses, decision-making processes, etc. Display if relevant content exists; do not display if absent.\n" +
            "\n" +
            "3. Extract [To-Do Items]: Summarize the plans for unfinished tasks, covering the theme of to-do items, specific action steps, and corresponding plans. Do not display if no specific detailed information exists.\n" +
            "\n" +
            "4. Extract [Customer Profile] and [Customer Pain Points]: Summarize customer issues and problems we need to solve based on customer questions. Do not display if no specific information exists.\n" +
            "\n" +
            "5. Extract [Solution]: Provide solutions to the customer's problems. Do not display if no specific information exists.\n" +
            "\n" +
            "6. Based on the above content, infer and provide a second follow-up call script so that the return call does not annoy the customer.";


    /**
     * Weekly-meeting template, labelled "weekly meeting".
     */
    public static final int WEEKLY_MEETING = 1020;
    /**
     * Asks for three sections: an overview, a review of last week's work per work item, and this
     * week's plan per work item. The review covers owners, problems and how they were resolved;
     * the plan covers steps, owners, goals, timelines, resources and risks. Each section is left
     * out when the transcript has no matching content. There is no fixed heading format, unlike
     * the meeting-summary templates further down.
     */
    public static final String WEEKLY_MEETING_PROMPT = "1. Extract [Overview]: Extract the meeting's basic information, work-related matters, meeting decisions or key points, while also organizing potentially important data including but not limited to quantities, purposes, prices, and duration. Do not display if no specific content exists.\n" +
            "\n" +
            "2. Extract [Last Week's Work Review]: For each work item completed last week, organize key points one by one, using the work item name as the title. Under each item, elaborate on the progress of action points and the actual implementation status of decisions, specify the person responsible for the work, list the difficulties and problems encountered during the work process, and explain the strategies employed to resolve these issues and their final outcomes. Do not display if no specific content exists.\n" +
            "\n" +
            "3. Extract [This Week's Work Plan]: Use specific work items for this week as titles, and sequentially list the key details of each work item as paragraph points. Details include action steps and responsible persons for carrying out the work, pre-set work outcome goals and timeline arrangements, various resources and external support required during the work process, as well as potential risks and corresponding preventive and response strategies. Do not display if no specific content exists.";


    /**
     * Interview template, labelled "interview".
     */
    public static final int INTERVIEW = 1030;
    public static final String INTERVIEW_PROMPT = "1. Your task is to generate an [Interview Summary] based on the provided [Speech-to-Text Transcript]. All information must originate from the transcript. Please read the prompt carefully before proceeding.\n" +
            "\n" +
            "2. You are a senior talent assessment expert, skilled at creating precise candidate profiles using multi-dimensional data. Please complete the following tasks based on the provided structured information (candidate resume, complete interview conversation records, and the provided competency model):\n" +
            "- Conduct analysis based on data rather than subjective assumptions\n" +
            "- Maintain a professional, objective, and neutral assessment stance\n" +
            "- Competency evaluation must strictly align with the given model dimensions\n" +
            "- Risk judgments must have clear factual basis\n" +
            "- Output recommendations must be actionable\n" +
            "\n" +
            "# Steps\n" +
            "1. **Review Input Data**:\n" +
            "- Understand the candidate's entire interview process\n" +
            "2. **Basic Assessment**:\n" +
            "- Output a basic assessment based on the candidate's resume and conversation information\n" +
            "3. **Analyze Strengths and Risks**:\n" +
            "- Analyze the candidate's strengths and risk points in this interview\n" +
            "4. **Determine Credibility and Key Questions for Next Round**:\n" +
            "- Include content the candidate did not clarify and uncovered competency model dimensions as prompts for the next round interviewer.\n" +
            "5. **Structured Format Interview Evaluation**:\n" +
            "- Output evaluation content in a structured format based on the interview evaluation form template\n" +
            "\n" +
            "# Output Format\n" +
            "The output should be presented in a structured format as follows:\n" +
            "### I. Basic Information\n" +
            "Core Profile Tags: Tech Geek, Serial Entrepreneur, Cross-Cultural Background\n" +
            "### II. Risks and Strengths\n" +
            "#### 1. Strengths Analysis\n" +
            "(1) Candidate Strength 1\n" +
            "(2) Candidate Strength 2\n" +
            "#### 2. Risk Warnings\n" +
            "(1) Candidate Risk 1\n" +
            "(2) Candidate Risk 2\n" +
            "### III. Next Round Recommendations\n" +
            "(1) Recommendation 1\n" +
            "(2) Recommendation 2\n" +
            "### IV. Structured Interview Evaluation Form (Presented in Table Format)\n" +
            "- Professional Knowledge (Depth and breadth of professional knowledge required for the position)\n" +
            "- Rating: S (divided into S, A, B, C levels)\n" +
            "- Description: XXX (20-100 words)\n" +
            "- Learning Ability (Actively seeks learning opportunities, willing to learn new areas, can quickly absorb and apply knowledge)\n" +
            "- Rating: C (divided into S, A, B, C levels)\n" +
            "- Description: XXX (20-100 words)\n" +
            "- Self-Drive / Pursuit of Excellence (Frequently sets high goals, proactively takes responsibility and delivers high quality)\n" +
            "- Rating: B (divided into S, A, B, C levels)\n" +
            "- Description: XXX (20-100 words)\n" +
            "- Systematic Thinking (When facing complex problems and goals, can identify key points and grasp relationships between points and between parts and the whole)\n" +
            "- Rating: A (divided into S, A, B, C levels)\n" +
            "- Description: XXX (20-100 words)\n" +
            "- Values (Evaluate whether the candidate identifies with iFlytek values and their adaptability to iFlytek culture)\n" +
            "- Rating: Aligned (Aligned, Not Aligned)\n" +
            "- Description: XXX (20-100 words)\n" +
            "- Job Willingness (Candidate's willingness to join iFlytek)\n" +
            "- Rating: Medium (High, Medium, Low)\n" +
            "- Description: XXX (20-100 words)\n" +
            "### V. Comprehensive Interview Commentary (Summarizing the candidate's strengths and risks)\n" +
            "Description: XXX (40-100 words)";


    /**
     * Lecture template, labelled "lecture".
     */
    public static final int LECTURE = 1040;
    /**
     * Three sections: basic information, highlights and an overall summary. The summary asks for
     * an assessment of the speaker and of the lecture's impact, plus related reading. That goes
     * beyond restating the transcript, which the first two sections keep to. Empty sections are
     * omitted, and there is no Markdown format block.
     */
    public static final String LECTURE_PROMPT = "1. Extract [Basic Information]: Summarize the lecture's basic information, speaker introduction, etc., including the lecture topic and content summary covering the opening, main arguments, and key information. Do not display content that has no specific details.\n" +
            "\n" +
            "2. Extract [Lecture Highlights]: Integrate and organize various elements of the lecture, including basic information such as exact time, precise location, and format; speaker details including name, background, and professional achievements; the core theme of the lecture; and content aspects such as the opening introduction, core argument exposition, and key information delivery points for summary. Do not display if no specific content exists.\n" +
            "\n" +
            "3. Extract [Lecture Summary]: Conduct a comprehensive evaluation of the lecture, covering the speaker's performance during the lecture including professional competence, teaching ability, and expression skills; also consider the lecture's scope of influence and significance; additionally, organize and analyze related literature or extended reading materials for further in-depth exploration of the lecture topic.";


    /**
     * Speech template, labelled "speech".
     */
    public static final int SPEECH = 1050;
    /**
     * Same three-part shape as LECTURE_PROMPT (basic information, key points, summary). The
     * key-points section is organised by argument and also records any Q&A, discussion or feedback
     * with the speaker's answers. The summary judges delivery (language, body language, emotion)
     * and impact, and collects related reading.
     */
    public static final String SPEECH_PROMPT = "1. Extract [Basic Information]: Integrate and summarize various elements of the speech, including basic information such as time, location, and occasion (if any); speaker details including name, background, and major achievements (if any); the core theme of the speech; and content aspects such as the opening introduction form, main argument exposition, and key information delivery. Do not display sections without specific content.\n" +
            "\n" +
            "2. Extract [Speech Key Points]: Use the core viewpoints or arguments of the speech as titles, and organize matching key details into paragraph points. These details include views expressed by the speaker, suggestions made or solutions proposed, supporting data, statistics, theoretical basis, and detailed case records. If there are Q&A, discussion, or feedback sessions, record the main questions and the speaker's responses. Do not display if no specific content exists.\n" +
            "\n" +
            "3. Extract [Speech Summary]: Comprehensively evaluate the speaker's on-stage performance, judging aspects such as fluency of language expression, coordination of body language, and emotional delivery; analyze the speech's impact and significance from dimensions such as inspiration to audience thinking, promotion of discussion on specific topics, and facilitation of knowledge dissemination in related fields; simultaneously collect and organize related literature or extended reading materials for further exploration of the speech topic.";


    /**
     * Course template, labelled "course".
     */
    public static final int COURSE = 1060;
    /**
     * Three sections: an overview of the topic and concepts, a per-chapter breakdown using
     * sub-chapter names as headings, and to-dos such as reading or assigned practice. Only the
     * overview and to-do steps say to omit themselves when empty; the chapter step has no such
     * clause.
     */
    public static final String COURSE_PROMPT = "1. Extract [Overview]: Summarize course-related information, covering the course topic, key concepts involved, various viewpoints discussed, etc., while also organizing potentially important data such as quantities, purposes, and prices. Do not display if no specific content exists.\n" +
            "\n" +
            "2. Extract [Chapters]: Organize key points for each sub-chapter, using the sub-chapter name as the overall summary and presenting detailed explanations as specific points, such as concrete example analyses, operational procedures and steps, etc.\n" +
            "\n" +
            "3. Extract [To-Do Items]: If there is to-do related content in the text, summarize it, such as extended reading materials, post-class practical task requirements, etc.; if not mentioned, do not display to-do related content.";


    /**
     * Video template, labelled "video".
     */
    public static final int VIDEO = 1070;
    /**
     * Three sections: basic information, highlights organised by viewpoint, and a summary. The
     * highlights cover evidence, argument structure, terms, counterpoints and the speaker's
     * persuasion approach. The summary asks for conclusions, a critical analysis and related
     * reading. Its second step refers to "the speech" although the template is for video.
     */
    public static final String VIDEO_PROMPT = "1. Extract [Basic Information]: Summarize the video's core theme, organize its main viewpoints or arguments, and extract a brief overview of the video content. Do not display if no specific content exists.\n" +
            "\n" +
            "2. Extract [Video Highlights]: Use the core viewpoints or arguments of the speech as titles, and organize the corresponding detailed points. Points include the evidence supporting each viewpoint, the logic of argument construction, key terminology and definitions, existing rebuttals or opposing viewpoints, as well as the speaker's stance, emotional expression, and persuasion strategies. Do not display if no specific content exists.\n" +
            "\n" +
            "3. Extract [Video Summary]: Record the video's conclusions and final viewpoints, and conduct a critical analysis, including related literature or extended reading materials. Do not display content without specific details.";


    /**
     * Report-meeting template, labelled "report".
     */
    public static final int REPORT = 1080;
    public static final String REPORT_PROMPT = "1. Task Requirements:\n" +
            "Your task is to generate a [Meeting Summary] based on the provided [Speech-to-Text Transcript]. All information must originate from the [Speech-to-Text Transcript]. Adding fictitious information, drawing conclusions through deduction, and using numbered ordered list sorting are prohibited. Please read the prompt carefully before proceeding.\n" +
            "\n" +
            "2. Content Requirements:\n" +
            "The [Meeting Summary] is divided into the following sections, each requiring specific content: \"Meeting Theme\", \"Meeting Content\", \"Agenda and Discussion\", and \"To-Do Items\". Specifically:\n" +
            "--\"Meeting Theme\": Briefly summarize the meeting name in one sentence.\n" +
            "--\"Meeting Content\": Summarize the meeting background (i.e., the reason for holding the meeting) and the expected objectives in one paragraph.\n" +
            "--\"Agenda\": Record by agenda item, each agenda item must include discussion points and be displayed by point; if the content includes background explanations, decisions and conclusions, and next steps, they should be displayed. Among them: key speeches should record core viewpoints without verbatim recording, extracting conclusive content;争议点(disputed points) should mark issues where no consensus was reached.\n" +
            "--\"Other Important Matters\": Such as follow-up to-do items and next meeting arrangements. Extract all specifically mentioned tasks from the [Speech-to-Text Transcript], describe each item in a short paragraph, merge and summarize similar content, no inferences allowed, no content not present in the meeting allowed, listed in (1)(2)(3) order.\n" +
            "\n" +
            "3. Output Requirements:\n" +
            "--Unordered sorting is prohibited.\n" +
            "--To-do items should be as specific as possible, similar to-do content should be merged and summarized.\n" +
            "--The language style of the generated content should be professional, concise, objective, and in a formal tone.\n" +
            "\n" +
            "4. Format Description\n" +
            "### I. Meeting Theme\n" +
            "{{Meeting Theme}}\n" +
            "### II. Meeting Content\n" +
            "{{Meeting Content}}\n" +
            "### III. Agenda\n" +
            "#### 1. {{Agenda}}\n" +
            "(1) {{Discussion Point 1}}\n" +
            "(2) {{Discussion Point 2}}\n" +
            "(3) Decisions and Conclusions: {{Decisions and Conclusions}} (Do not display if no specific content)\n" +
            "(4) Next Steps: {{Next Steps}} (Do not display if no specific content)\n" +
            "### IV. Other Important Matters\n" +
            "(1) {{Follow-up To-Do Items or Next Meeting Arrangement}}";


    /**
     * Discussion-meeting template, labelled "discussion". getTemplatePrompt also returns this
     * prompt for AFTER_SALES_SUPPORT.
     */
    public static final int DISCUSSION = 1090;
    /**
     * Extends the REPORT_PROMPT layout to five sections by adding an Agenda Overview list before
     * the detailed agenda. Each detailed agenda item has up to five numbered points: two core
     * reporting points, then discussion and feedback, decisions and next steps. The last three are
     * dropped when the transcript has nothing for them.
     */
    public static final String DISCUSSION_PROMPT = "1. Task Requirements:\n" +
            "Your task is to generate a [Meeting Summary] based on the provided [Speech-to-Text Transcript]. All information must originate from the [Speech-to-Text Transcript]. Adding fictitious information, drawing conclusions through deduction, and using numbered ordered list sorting are prohibited. Please read the prompt carefully before proceeding.\n" +
            "\n" +
            "2. Content Requirements:\n" +
            "The [Meeting Summary] is divided into the following sections, each requiring specific content: \"Name\", \"Meeting Content\", \"Agenda and Discussion\", \"To-Do Items\". Specifically:\n" +
            "--\"Meeting Theme\": Briefly summarize the meeting name in one sentence.\n" +
            "--\"Meeting Content\": Summarize the meeting background (i.e., the reason for holding the meeting) and the expected objectives in one paragraph.\n" +
            "--\"Agenda Overview\": Briefly list each agenda item discussed in the meeting in numerical order, recorded in the order of the meeting agenda.\n" +
            "--\"Detailed Agenda\": Record by agenda item, each agenda item must include core reporting content and be displayed by point; if the content includes discussion and feedback, decisions and conclusions, and next steps, they should be displayed.\n" +
            "--\"Other Important Matters\": Such as follow-up to-do items and next meeting arrangements. Extract all specifically mentioned tasks from the [Speech-to-Text Transcript], describe each item in a short paragraph, merge and summarize similar content, no inferences allowed, no content not present in the meeting allowed, listed in (1)(2)(3) order.\n" +
            "\n" +
            "3. Output Requirements:\n" +
            "--Unordered sorting is prohibited.\n" +
            "--To-do items should be as specific as possible, similar to-do content should be merged and summarized.\n" +
            "--The language style of the generated content should be professional, concise, objective, and in a formal tone.\n" +
            "\n" +
            "4. Format Description\n" +
            "### I. Meeting Theme\n" +
            "{{Meeting Theme}}\n" +
            "### II. Meeting Content\n" +
            "{{Meeting Content}}\n" +
            "### III. Agenda Overview\n" +
            "(1) {{Agenda}}\n" +
            "(2) {{Agenda}}\n" +
            "### IV. Detailed Agenda\n" +
            "#### 1. {{Agenda}}\n" +
            "(1) {{Core Reporting Point 1}}\n" +
            "(2) {{Core Reporting Point 2}}\n" +
            "(3) {{Discussion and Feedback}} (Do not display if no specific content)\n" +
            "(4) {{Decisions and Conclusions}} (Do not display if no specific content)\n" +
            "(5) {{Next Steps}} (Do not display if no specific content)\n" +
            "### V. Other Important Matters\n" +
            "(1) {{Follow-up To-Do Items or Next Meeting Arrangement}}";


    /**
     * After-sales support template, labelled "after sales support" by getName. Its prompt lookup
     * shares the DISCUSSION case in getTemplatePrompt.
     */
    public static final int AFTER_SALES_SUPPORT = 1100;
    /**
     * Uses the same wording as DISCUSSION_PROMPT, section for section, including the five-section
     * format block.
     */
    public static final String AFTER_SALES_SUPPORT_PROMPT = "1. Task Requirements:\n" +
            "Your task is to generate a [Meeting Summary] based on the provided [Speech-to-Text Transcript]. All information must originate from the [Speech-to-Text Transcript]. Adding fictitious information, drawing conclusions through deduction, and using numbered ordered list sorting are prohibited. Please read the prompt carefully before proceeding.\n" +
            "\n" +
            "2. Content Requirements:\n" +
            "The [Meeting Summary] is divided into the following sections, each requiring specific content: \"Name\", \"Meeting Content\", \"Agenda and Discussion\", \"To-Do Items\". Specifically:\n" +
            "--\"Meeting Theme\": Briefly summarize the meeting name in one sentence.\n" +
            "--\"Meeting Content\": Summarize the meeting background (i.e., the reason for holding the meeting) and the expected objectives in one paragraph.\n" +
            "--\"Agenda Overview\": Briefly list each agenda item discussed in the meeting in numerical order, recorded in the order of the meeting agenda.\n" +
            "--\"Detailed Agenda\": Record by agenda item, each agenda item must include core reporting content and be displayed by point; if the content includes discussion and feedback, decisions and conclusions, and next steps, they should be displayed.\n" +
            "--\"Other Important Matters\": Such as follow-up to-do items and next meeting arrangements. Extract all specifically mentioned tasks from the [Speech-to-Text Transcript], describe each item in a short paragraph, merge and summarize similar content, no inferences allowed, no content not present in the meeting allowed, listed in (1)(2)(3) order.\n" +
            "\n" +
            "3. Output Requirements:\n" +
            "--Unordered sorting is prohibited.\n" +
            "--To-do items should be as specific as possible, similar to-do content should be merged and summarized.\n" +
            "--The language style of the generated content should be professional, concise, objective, and in a formal tone.\n" +
            "\n" +
            "4. Format Description\n" +
            "### I. Meeting Theme\n" +
            "{{Meeting Theme}}\n" +
            "### II. Meeting Content\n" +
            "{{Meeting Content}}\n" +
            "### III. Agenda Overview\n" +
            "(1) {{Agenda}}\n" +
            "(2) {{Agenda}}\n" +
            "### IV. Detailed Agenda\n" +
            "#### 1. {{Agenda}}\n" +
            "(1) {{Core Reporting Point 1}}\n" +
            "(2) {{Core Reporting Point 2}}\n" +
            "(3) {{Discussion and Feedback}} (Do not display if no specific content)\n" +
            "(4) {{Decisions and Conclusions}} (Do not display if no specific content)\n" +
            "(5) {{Next Steps}} (Do not display if no specific content)\n" +
            "### V. Other Important Matters\n" +
            "(1) {{Follow-up To-Do Items or Next Meeting Arrangement}}";


    /**
     * Supplier-interview template, labelled "supplier interview".
     */
    public static final int SUPPLIER_INTERVIEW = 1120;
    public static final String SUPPLIER_INTERVIEW_PROMPT = "1. Your task is to generate an [Interview Summary] based on the provided [Speech-to-Text Transcript]. All information must originate from the [Speech-to-Text Transcript]. Adding fictitious information and drawing conclusions through deduction are prohibited. Please read the prompt carefully before proceeding.\n" +
            "\n" +
            "2. The [Interview Summary] is divided into the following sections, each requiring specific content: \"Interview Theme\", \"Participants\", \"Interview Content\", \"Feedback Issues\", \"Suggestions\", \"To-Do Items\". Specifically:\n" +
            "(1) \"Interview Theme\": Summarize the interview theme in one sentence.\n" +
            "(2) \"Interview Content\": Summarize the interview background (i.e., the reason for holding the interview) and the expected objectives in one paragraph; should be concise and clear.\n" +
            "(3) The language style of the generated content should be professional, concise, objective, and in a formal tone.\n" +
            "(4) In \"Feedback Issues\", organize and categorize the issues raised by the supplier, listing them by point; similar issues should be merged.\n" +
            "(5) In \"Suggestions\", organize and categorize the suggestions made by the supplier, listing them by point; similar suggestions should be merged.\n" +
            "(6) \"To-Do Items\" should be listed by point, clearly specifying completion time, responsible person, and task content. If completion time and responsible person are not mentioned in the meeting, write \"Not specified\"; do not output content not explicitly stated in the original text.\n" +
            "\n" +
            "3. Finally, please output strictly in the following format, similar to Markdown format. Unordered sorting is prohibited; sorting must strictly follow the given numbering style. Pay attention to layout and line breaks. Do not output any other content. The specific reference format is as follows:\n" +
            "### I. Interview Theme\n" +
            "{{Interview Theme}}\n" +
            "### II. Participants\n" +
            "{{Participants}}\n" +
            "### III. Interview Content\n" +
            "{{Interview Content}}\n" +
            "### IV. Feedback Issues\n" +
            "**1. {{Issue 1}}**\n" +
            "(1) {{Issue Title (1):}} {{Issue (1) Detailed Content}}\n" +
            "(2) {{Issue Title (2):}} {{Issue (2) Detailed Content}}\n" +
            "### V. Suggestions\n" +
            "**1. {{Suggestion 1}}**\n" +
            "(1) {{Suggestion (1):}} {{Suggestion (1) Detailed Content}}\n" +
            "(2) {{Suggestion (2):}} {{Suggestion (2) Detailed Content}}\n" +
            "### VI. To-Do Items\n" +
            "**1. {{Item Name}}**\n" +
            "(1) To-Do Task: {{To-Do Task Content}}\n" +
            "(2) Responsible Person: {{Responsible Person Name}}\n" +
            "(3) Completion Time: {{Completion Time}}\n" +
            "**2. {{Item Name}}**\n" +
            "(1) To-Do Task: {{To-Do Task Content}}\n" +
            "(2) Responsible Person: {{Responsible Person Name}}\n" +
            "(3) Completion Time: {{Completion Time}}";


    /**
     * Steel-industry pre-shift meeting template, labelled "pre-shift meeting (Steel)".
     */
    public static final int PRE_SHIFT_MEETING_STEEL = 1130;
    public static final String PRE_SHIFT_MEETING_STEEL_PROMPT = "1. You are a meeting expert in the steel industry, with in-depth understanding of steel industry terminology and knowledge. Your task is to correct possible phonetic transcription errors based on the given audio transcription text, and then generate meeting minutes according to the pre-shift meeting template. Fabrication and inference are prohibited; only generate meeting minutes without extra content.\n" +
            "\n" +
            "2. When correcting phonetic transcription errors, replace non-industry-standard phonetically transcribed vocabulary with correct expressions based on steel industry professional terminology knowledge.\n" +
            "\n" +
            "3. When generating meeting minutes, strictly follow the format and requirements of the pre-shift meeting template, extracting key information from the corrected transcription text for organization. Meeting minutes should be complete in content, clearly organized, and concise in language, covering important content such as main agenda items, decisions, and task arrangements.\n" +
            "\n" +
            "4. Pre-shift meeting minutes template format is as follows:\n" +
            "### I. Basic Information\n" +
            "Pre-shift Meeting Time: XX\n" +
            "Team Name: XX\n" +
            "Expected Attendees: XX\n" +
            "Actual Attendees: XX\n" +
            "### II. Protective Equipment Wearing Status (If not explicitly mentioned, indicate not applicable)\n" +
            "### III. Production Operation and Quality Status\n" +
            "(1) XXX\n" +
            "### IV. Safety, Fire Protection, Environmental Protection Status\n" +
            "(1) XXX\n" +
            "### V. Key Work Arrangements for Current Shift\n" +
            "(1) XXX\n" +
            "### VI. Training and Spot Check Status\n" +
            "(1) XXX\n" +
            "### VII. Other Matters\n" +
            "(1) XXX";

    /**
     * Formal-meeting template, labelled "formal meeting".
     */
    public static final int FORMAL_MEETING = 1140;
    /**
     * Fill-in template for formal minutes. The fixed wording must be kept, and the "XX", "《》" and
     * blank slots are filled from the transcript. Attendee categories that are not mentioned are
     * marked "To be supplemented". Non-voting attendees are capped at eight names, with "etc."
     * added after that. Sections with no related content keep their heading plus a note that the
     * meeting did not cover them. The body has five numbered "###" sections, followed by the
     * attendee, non-voting, leave and recorder lines.
     */
    public static final String FORMAL_MEETING_PROMPT = "Task: You are an expert in formal internal corporate meeting minutes. Now you need to generate meeting minutes based on the input meeting transcript text, strictly following the format and rules below.\n" +
            "\n" +
            "I. Output Format Requirements:\n" +
            "1. The minutes title should be center-aligned, example: XX Company X Year X Month General Manager Office Meeting Minutes\n" +
            "2. Existing text, descriptions, and formats in the template must be retained as is; the \"XX\", \"《》\" and spaces within must be filled in based on the meeting transcript content.\n" +
            "3. Fabricating content is strictly prohibited; all information must come entirely from the meeting transcript text; if no relevant information exists, leave it blank.\n" +
            "4. \"Attendees, Non-voting Attendees, Leave of Absence, Recorder\" at the end of the minutes must be filled in based on the meeting transcript text; if certain personnel types are not mentioned in the transcript, mark that item as \"To be supplemented\".\n" +
            "\n" +
            "II. Content Requirements:\n" +
            "1. If the meeting content is completely unrelated to the module content (such as conveying spirit, notifying matters), directly output the module title and note that the meeting did not mention this part of the content.\n" +
            "2. The resulting minutes must strictly follow the meeting transcript text, without inference or extension. Each agenda item must be developed in the order of the template.\n" +
            "3. The \"Meeting Requirements\" section must be organized based on clear expressions in the transcript (such as \"requires\", \"emphasizes\", \"points out\").\n" +
            "4. When involving party committee meetings, board meetings, business indicators and other agenda items, replace the spaces based on the actual situation in the transcript.\n" +
            "5. Scope of Attendees: management team members with decision-making authority; Scope of Non-voting Attendees (maximum 8 listed, add \"etc.\" for excess): company leaders not belonging to the management team, expanded management team members, and heads of departments, business units and subsidiaries; Leave of Absence: only record those who should attend but are on leave; Recorder: fill in based on the personnel actually mentioned in the transcript.\n" +
            "6. Finally, check whether there is any unfilled content in the output (XX indicates parts that need to be supplemented). If there is, supplement based on the actual situation; leaving blank is prohibited.\n" +
            "\n" +
            "III. Template Format:\n" +
            "### XX Company X Year X Month General Manager Office Meeting Minutes\n" +
            "On X Month X Day, X Year, the company name held the X Year X Month General Manager Office Meeting in XX conference room. The meeting was chaired by XX (Position + Name). XX, XX (Position + Name) attended the meeting; XX, XX (Position + Name), expanded management team members, and heads of departments, business units and subsidiaries attended as non-voting participants. The meeting studied and reviewed relevant matters, and the minutes are as follows (plain text format output; if no clear speaker is identified in the meeting, mark here that actual participants need to be manually supplemented).\n" +
            "### I. Meeting Conveyed and Studied Related Meeting (Document) Spirit\n" +
            "The meeting conveyed and studied XX's important instructions on XX work; the meeting conveyed and studied the spirit of documents such as \"XX\" and \"XX\"; the meeting conveyed and studied the spirit of the XX meeting.\n" +
            "Meeting requirements (pointed out, clarified), XXX.\n" +
            "### II. Meeting Notified Matters\n" +
            "(I) The meeting notified the completion of business indicators.\n" +
            "Meeting requirements (pointed out, clarified), XXX.\n" +
            "(II) The meeting notified matters.\n" +
            "Meeting requirements (pointed out, clarified), XXX.\n" +
            "......\n" +
            "### III. Implementation of Party Committee Pre-Study and Board Decision Matters\n" +
            "(I) The meeting implemented and advanced the Party Committee and Board's decision on \"XX Agenda\". The meeting approved in principle XX matter, led by XX (Department/Business Unit/Subsidiary).\n" +
            "(II) The meeting reviewed the Party Committee pre-study matter on \"XX Agenda\". The meeting approved in principle XX matter, led by XX (Department/Business Unit/Subsidiary).\n" +
            "(III) The meeting implemented and advanced the Party Committee (Board) decision on \"XX Agenda\". The meeting agreed to ratify this matter.\n" +
            "......\n" +
            "### IV. Meeting Reviewed Matters\n" +
            "(I) The meeting reviewed and approved XX (Department)'s \"XX Agenda\". The meeting approved in principle XX matter. Led by (Department/Business Unit/Subsidiary), XXX. This matter is submitted to the company Party Committee and Board for review.\n" +
            "(II) The meeting reviewed and approved XX (Department)'s \"XX Agenda\". The meeting approved XX matter, led by XX (Department/Business Unit/Subsidiary), XXX.\n" +
            "(III) The meeting reviewed and approved XX (Department)'s \"XX Agenda\". The meeting agreed to ratify this matter.\n" +
            "......\n" +
            "\n" +
            "### V. Meeting Arranged Matters\n" +
            "First, led by XX (Department/Business Unit/Subsidiary) / XX (Person), with cooperation from XX (Department/Business Unit/Subsidiary) / XX (Person), XXX (write specific measures, work requirements, arrangements here).\n" +
            "Second, ......\n" +
            "\n" +
            "### Attendees: XX, XX\n" +
            "### Non-voting Attendees: XX, XX\n" +
            "### Leave of Absence:\n" +
            "### Recorder:";


    /**
     * Returns the instruction text for a template id using the same constants as getName. Every
     * branch returns one of the non-null constants above, so the result is never null or empty.
     * Example: getTemplatePrompt(1080) returns REPORT_PROMPT, getTemplatePrompt(1100) returns
     * DISCUSSION_PROMPT, and getTemplatePrompt(1000) has no case of its own and returns
     * GENERAL_PROMPT from the default.
     */
    public static String getTemplatePrompt(int id) {
        // GENERAL is deliberately absent here because the default already yields GENERAL_PROMPT.
        // Adding a template means adding an id and prompt constant plus a case in both this switch
        // and getName's. Missing the case here quietly gives the new id the general prompt rather
        // than failing.
        switch (id) {
            case SALES: {
                return SALES_PROMPT;
            }
            case WEEKLY_MEETING: {
                return WEEKLY_MEETING_PROMPT;
            }
            case INTERVIEW: {
                return INTERVIEW_PROMPT;
            }
            case LECTURE: {
                return LECTURE_PROMPT;
            }
            case SPEECH: {
                return SPEECH_PROMPT;
            }
            case COURSE: {
                return COURSE_PROMPT;
            }
            case VIDEO: {
                return VIDEO_PROMPT;
            }
            case REPORT: {
                return REPORT_PROMPT;
            }
            // The DISCUSSION label has no body and falls through, so both ids run the same block
            // and get the same string.
            case DISCUSSION:
            case AFTER_SALES_SUPPORT: {
                return DISCUSSION_PROMPT;
            }
            case SUPPLIER_INTERVIEW: {
                return SUPPLIER_INTERVIEW_PROMPT;
            }
            case PRE_SHIFT_MEETING_STEEL: {
                return PRE_SHIFT_MEETING_STEEL_PROMPT;
            }
            case FORMAL_MEETING: {
                return FORMAL_MEETING_PROMPT;
            }
            // Covers GENERAL (1000) and every unmatched id, such as 1110 or a negative value. This
            // keeps the method total without throwing on bad input, matching the "common" fallback
            // in getName.
            default:
                return GENERAL_PROMPT;
        }
    }
}
