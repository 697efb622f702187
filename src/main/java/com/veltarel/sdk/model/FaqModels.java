/*
 * One FAQ entry is a mutable pair of question and answer text. It is built empty by a no-argument
 * constructor and filled through setters. QuestionAdapter shows and filters entries by the
 * question text.
 */
package com.veltarel.sdk.model;

/**
 * 客服常见问题的数据模型
 */
public class FaqModels {

    public static class Question {
        private String question;
        private String answer;

        public Question() {
        }

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }
}
