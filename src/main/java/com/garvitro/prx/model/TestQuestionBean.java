/*
 * Holds one question of a test paper, linked to the paper through testId. dbBinding runs the base
 * binding and writes every field to test_question. questionId is the question's own number, bound
 * to question_id. All int fields default to 0 when not set, and the strings are bound as given,
 * null included.
 */
package com.garvitro.prx.model;

import com.garvitro.prx.db.invoker.ContentHolder;

/**
 * A question of a training test paper, stored in test_question. track and require are int flags from the server.
 */
public class TestQuestionBean extends BasicBean {
    private int testId;
    private int questionId;
    private String title;
    private String desc;
    /**
     * Free text; it is not checked against any list of question types.
     */
    private String type;
    /**
     * track and require are stored unchanged. Nothing in this class reads them, so any meaning
     * lies with the code that does.
     */
    private int track;
    private int require;

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTrack() {
        return track;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    public int getRequire() {
        return require;
    }

    public void setRequire(int require) {
        this.require = require;
    }

    @Override
    public void dbBinding(ContentHolder contentHolder) {
        super.dbBinding(contentHolder);
        contentHolder.setTable("test_question");
        contentHolder.getValues().put("test_id", getTestId());
        contentHolder.getValues().put("question_id", getQuestionId());
        contentHolder.getValues().put("title", getTitle());
        contentHolder.getValues().put("desc", getDesc());
        contentHolder.getValues().put("type", getType());
        contentHolder.getValues().put("track", getTrack());
        // require is written under the column key "require", the same word as the field.
        contentHolder.getValues().put("require", getRequire());
    }
}
