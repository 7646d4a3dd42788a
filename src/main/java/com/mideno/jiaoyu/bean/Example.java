/*
 * Holds one exercise whose content, answer and analyses arrive as JSON text with encrypted strings
 * inside, and turns them into display-ready text and maps on demand. Each accessor parses its JSON
 * field again on every call with fastjson and passes the stored strings through Utils.decrypt or
 * one of the Utils answer helpers. It works only on the freshly parsed objects, so the string
 * fields themselves are never changed. etype picks the layout: getContent and getOption each
 * handle their own set of etype values and return an empty map for the rest. toString calls each
 * accessor plus getTitle, so a field that cannot be parsed makes toString fail too.
 */
package com.mideno.jiaoyu.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.jiaoyu.util.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import sing.util.LogUtil;

public class Example implements Serializable {
    public String score;
    /**
     * JSON object text whose values getAnswer and getAnswer16 convert one by one.
     */
    public String answer;
    public String id;
    /**
     * JSON object text holding an encrypted string under the key analyses.
     */
    public String analyses;
    public int etype;
    /**
     * JSON text shaped by etype: a quiz object for 1 and 14 to 16, an option object for 2,
     * top-level groups of title plus quiz for 20 to 23, and a question array plus quiz.option for
     * 17 and 18.
     */
    public String content;

    /**
     * Parses analyses on each call, decrypts the value under its analyses key and logs the result
     * at error level before returning it.
     */
    public String getAnalyses() {
        String value = Utils.decrypt(JSON.parseObject(analyses).getString("analyses"));
        LogUtil.e("习题解析 : " + value);
        return value;
    }

    /**
     * Copies the parsed answer into a TreeMap, so keys come back in string order: keys 1, 2 and 10
     * come out as 1, 10, 2. Each value is then replaced in place by the helper its etype selects.
     * etype 1, 15 and every type not listed fall to the same getAnswerValue call.
     */
    public Map<String, Object> getAnswer() {
        if (etype == 12 || etype == 11 || etype == 13) {
            return null;
        }

        JSONObject json = JSON.parseObject(answer);
        Map<String, Object> map = new TreeMap(json.getInnerMap());
        Iterator<Map.Entry<String, Object>> entries = map.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, Object> entry = entries.next();
            String key = entry.getKey();
            if (etype == 1) {
                entry.setValue(Utils.getAnswerValue(entry.getValue()));
            } else if (etype == 2 || etype == 6 || etype == 33 || etype == 36 || etype == 7 || etype == 26 || etype == 8 ||
                    etype == 37 || etype == 38 || etype == 39 || etype == 40) {
                // These types keep each answer as one encrypted string, so the value is turned to
                // text and decrypted directly.
                entry.setValue(Utils.decrypt(entry.getValue().toString()));
            } else if (etype == 15) {
                entry.setValue(Utils.getAnswerValue(entry.getValue()));
            } else if (etype == 16 || etype == 19) {
                entry.setValue(Utils.getAnswerValueList(entry.getValue()));
            } else if (etype == 17 || etype == 18) {
                entry.setValue(Utils.getAnswerValueString(entry.getValue()));
            } else if (etype == 20 || etype == 21 || etype == 22 || etype == 23) {
                entry.setValue(Utils.getAnswerValueNumbered(entry.getValue()));
            } else {
                entry.setValue(Utils.getAnswerValue(entry.getValue()));
            }
        }
        return map;
    }

    /**
     * Flattens every list value of answer into one HashMap keyed 0, 1, 2 and so on, in the order
     * the parsed entries are visited. For example, lists [a, b] and [c] give 0 to a, 1 to b and 2
     * to c.
     */
    public Map<String, Object> getAnswer16() {
        Map<String, Object> map = new HashMap();
        JSONObject json = JSON.parseObject(answer);
        Map<String, Object> innerMap = json.getInnerMap();
        // ia runs on across the entries, so later lists take new keys instead of overwriting
        // earlier ones.
        int ia = 0;
        for (Map.Entry<String, Object> entry : innerMap.entrySet()) {
            List listValue = Utils.getAnswerValueList(entry.getValue());
            for (int i = 0; i < listValue.size(); i++) {
                map.put(ia + "", listValue.get(i));
                ia++;
            }
        }
        return map;
    }

    /**
     * Returns option maps keyed by group: one TreeMap per quiz key for etype 1, a single map under
     * 0 for etype 2, and the grouped layout below for 20 to 23. Any other etype yields an empty
     * map.
     */
    public Map<String, Map<String, Object>> getContent() {
        Map<String, Map<String, Object>> mapContent = new HashMap();
        if (etype == 1) {
            JSONObject json = JSON.parseObject(content);
            Map<String, Object> innerMap = json.getJSONObject("quiz").getInnerMap();
            for (Map.Entry<String, Object> entry : innerMap.entrySet()) {
                // The quiz value is written back to JSON and parsed again to reach its option
                // object, whose values are then decrypted in place. An option value that is not a
                // String makes the cast throw.
                Map<String, Object> optionMap = JSON.parseObject(JSON.toJSONString(entry.getValue())).getJSONObject("option").getInnerMap();
                Iterator<Map.Entry<String, Object>> entries = optionMap.entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<String, Object> entryOption = entries.next();
                    entryOption.setValue(Utils.decrypt((String) entryOption.getValue()));
                }
                // Copying into a TreeMap orders the options by key, such as A, B, C, D, before the
                // map is stored.
                optionMap = new TreeMap(optionMap);
                mapContent.put(entry.getKey(), optionMap);
            }
        } else if (etype == 2) {
            JSONObject json = JSON.parseObject(content);
            Map<String, Object> optionMap = json.getJSONObject("option").getInnerMap();
            Iterator<Map.Entry<String, Object>> entries = optionMap.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, Object> entryOption = entries.next();
                entryOption.setValue(Utils.decrypt((String) entryOption.getValue()));
            }
            optionMap = new TreeMap(optionMap);
            mapContent.put("0", optionMap);
        } else if (etype == 20 || etype == 21 || etype == 22 || etype == 23) {
            // Each group uses one key for its title, one per quiz line and one for the group
            // itself; past the 61 keys, key() goes round them again behind a "z".
            String[] mapString = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
            JSONObject jsonContent = JSON.parseObject(content);
            // Groups are visited in string order of their top-level keys, and each group's quiz
            // lines in string order of their own keys.
            Map<String, Object> mapC = new TreeMap(jsonContent.getInnerMap());
            int keyIndex = 0;
            int lineNumber = 1;
            Iterator<Map.Entry<String, Object>> entries = mapC.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, Object> entry = entries.next();
                JSONObject json = JSON.parseObject(entry.getValue().toString());
                // A LinkedHashMap keeps the title first and the numbered lines after it, in the
                // order they were put.
                Map<String, Object> optionMap = new LinkedHashMap();
                optionMap.put(key(mapString, keyIndex), "\n" + Utils.decrypt(json.getString("title")));
                keyIndex++;
                Map<String, Object> quiz = json.getJSONObject("quiz").getInnerMap();
                Iterator<Map.Entry<String, Object>> entries1 = new TreeMap(quiz).entrySet().iterator();
                while (entries1.hasNext()) {
                    Map.Entry<String, Object> entryQuiz = entries1.next();
                    String optionQ = entryQuiz.getValue().toString();
                    // lineNumber is not reset between groups, so numbering continues across groups, for
                    // example 1, 2 then 3, 4.
                    optionMap.put(key(mapString, keyIndex), lineNumber + "." + Utils.decrypt(optionQ));
                    keyIndex++;
                    lineNumber++;
                }
                // The group map goes under the key after its last line. A first group with two
                // lines uses 1 for the title, 2 and 3 for the lines and 4 for itself, so the next
                // title takes 5.
                mapContent.put(key(mapString, keyIndex), optionMap);
                keyIndex++;
            }
        }
        return mapContent;
    }

    /**
     * Key n of mapString's run: each further round goes behind one more "z", so the keys still
     * sort as strings in the order they are handed out ("z", then "z1").
     */
    private static String key(String[] mapString, int n) {
        String round = "";
        for (int i = 0; i < n / mapString.length; i++) {
            round += "z";
        }
        // n = 5 gives 6, and n = 122 gives two rounds and index 0, so zz1.
        return round + mapString[n % mapString.length];
    }

    /**
     * Lays question and option text out as one LinkedHashMap on consecutive integer positions from
     * 0, in the order a list would show them. An etype outside 14 to 18 gives an empty map.
     */
    public LinkedHashMap<Integer, Object> getOption() {
        LinkedHashMap<Integer, Object> map = new LinkedHashMap();
        int questionPosition = 0;
        if (etype == 14 || etype == 15) {
            JSONObject json = JSON.parseObject(content);
            Map<String, Object> mapC = new TreeMap(json.getJSONObject("quiz").getInnerMap());
            Iterator<Map.Entry<String, Object>> entries = mapC.entrySet().iterator();
            int questionNum = 0;
            while (entries.hasNext()) {
                Map.Entry<String, Object> entry = entries.next();
                JSONObject option = JSON.parseObject(JSON.toJSONString(entry.getValue()));
                JSONObject optionJ = option.getJSONObject("option");
                String question = option.getString("question");
                questionNum++;
                // Questions are numbered from 1 in key order and start with a line break, such as
                // a line break followed by 1.text.
                map.put(questionPosition, "\n" + (questionNum + ".") + (Utils.decrypt(question.toString())));
                Map<String, Object> optionMap = optionJ.getInnerMap();
                Iterator<Map.Entry<String, Object>> entries1 = optionMap.entrySet().iterator();
                while (entries1.hasNext()) {
                    Map.Entry<String, Object> entryOption = entries1.next();
                    // Option values are decrypted inside the parsed map before it is sorted, so
                    // the later loop reads plain text.
                    entryOption.setValue(Utils.decrypt((String) entryOption.getValue()));
                }
                optionMap = new TreeMap(optionMap);
                entries1 = optionMap.entrySet().iterator();
                // options follow their question in consecutive positions
                int optionPosition = questionPosition + 1;
                while (entries1.hasNext()) {
                    Map.Entry<String, Object> entryOption = entries1.next();
                    String optionQ = (String) entryOption.getValue();
                    // Each option is shown as its key, a dot and its text, such as A.text.
                    map.put(optionPosition, entryOption.getKey() + "." + optionQ);
                    optionPosition++;
                }
                // Next question starts straight after its last option: a question at 0 with
                // options A to D ends with questionPosition at 5.
                questionPosition = optionPosition;
            }
        } else if (etype == 16) {
            JSONObject json = JSON.parseObject(content);
            Map<String, Object> mapQuiz = json.getJSONObject("quiz").getInnerMap();
            Map<String, Object> quizC = new TreeMap(mapQuiz);
            Iterator<Map.Entry<String, Object>> entries1 = quizC.entrySet().iterator();
            // position runs on across all quizzes, so each quiz's parts and options follow the
            // previous quiz's last option.
            int position = 0;
            while (entries1.hasNext()) {
                Map.Entry<String, Object> entryQuiz = entries1.next();
                JSONObject json1 = JSON.parseObject(JSON.toJSONString(entryQuiz.getValue()));
                JSONObject optionJ = json1.getJSONObject("option");
                String quiz = json1.getString("question");
                // The question is a JSON array of strings; each part takes its own position, and
                // only the first gets a leading line break.
                List<String> stringList = JSON.parseArray(quiz.toString(), String.class);
                for (int i = 0; i < stringList.size(); i++) {
                    map.put(position, ((i == 0 ? "\n" : "")) + (Utils.decrypt(stringList.get(i))));
                    position++;
                }
                Map<String, Object> optionMap = optionJ.getInnerMap();
                Iterator<Map.Entry<String, Object>> entries = new TreeMap(optionMap).entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<String, Object> entryOption = entries.next();
                    map.put(position, entryOption.getKey() + "." + Utils.decrypt(entryOption.getValue().toString()));
                    position++;
                }
            }
        } else if (etype == 17 || etype == 18) {
            JSONObject jsonC = JSON.parseObject(content);
            String quiz = jsonC.getString("question");
            // Here the question array sits at the top level and its lines are numbered from 1,
            // while the options come from quiz.option. With three lines, the options start at
            // position 3.
            List<String> stringList = JSON.parseArray(quiz, String.class);
            int position = 0;
            int lineNumber = 1;
            for (int i = 0; i < stringList.size(); i++) {
                map.put(position, lineNumber++ + "." + Utils.decrypt(stringList.get(i)));
                position++;
            }
            JSONObject quizObject = jsonC.getJSONObject("quiz");
            Map<String, Object> options = quizObject.getJSONObject("option").getInnerMap();
            Iterator<Map.Entry<String, Object>> optionEntries = new TreeMap(options).entrySet().iterator();
            while (optionEntries.hasNext()) {
                Map.Entry<String, Object> entryOption = optionEntries.next();
                map.put(position, entryOption.getKey() + "." + Utils.decrypt(entryOption.getValue().toString()));
                position++;
            }
        }

        return map;
    }

    /**
     * Throws when content is null or has no title, since decrypt gets the missing value.
     */
    public String getTitle() {
        return Utils.decrypt(JSON.parseObject(content).getString("title"));
    }

    @Override
    public String toString() {
        // The title is decrypted and logged before the text is built, so content must hold a title
        // even though the output does not include it.
        LogUtil.e("title = " + getTitle());
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("score:'").append(score).append('\'');
        builder.append(", id:'").append(id).append('\'');
        builder.append(", analyses:'").append(getAnalyses()).append('\'');
        // getAnswer gives null for etype 11 to 13, which is appended as null.
        builder.append(", answer:'").append(getAnswer()).append('\'');
        builder.append(", etype:'").append(etype).append('\'');
        builder.append(", content:'").append(getContent()).append('\'');
        builder.append(", getOption():'").append(getOption()).append('\'');
        builder.append('}');
        return builder.toString();
    }
}
