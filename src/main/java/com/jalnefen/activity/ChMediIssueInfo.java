/*
 * Supplies a fixed, ordered list of Chinese-language yes/no health questions, each asking whether
 * the respondent has a symptom or tendency such as cold hands and feet, dry skin, fatigue, phlegm,
 * allergies or low mood. The object keeps a single list field that the constructor starts empty
 * and every getIssue call replaces with a freshly filled list, so the field reflects only the
 * latest call.
 */
package com.jalnefen.activity;

import java.util.ArrayList;
import java.util.List;

public class ChMediIssueInfo {

    /**
     * Holds the last list handed out; the getter returns this same reference, so a caller's edits
     * to it show up here until the next getIssue call.
     */
    private List<String> issue;
    public ChMediIssueInfo() {
        // Starting with an empty list keeps the field non-null before getIssue is first called.
        this.issue = new ArrayList<>();
    }

    /**
     * Each call fills a new list with the 60 prompts and returns it, so a caller that removes
     * entries changes no other call's list.
     */
    public List<String> getIssue() {
        this.issue = new ArrayList<>();
        this.issue.add("您手脚发凉吗？");
        this.issue.add("您胃脘部、背部或腰膝部怕冷吗？");
        this.issue.add("您容易感到怕冷、衣服比别人穿得多吗？");
        this.issue.add("您比一般人受不了寒冷吗？(冬天的寒冷，夏天的冷空调、电扇等)");
        this.issue.add("您比别人容易患感冒吗？");
        this.issue.add("您吃(喝)凉的东西会感到不舒服或者怕吃(喝)凉的东西吗？");
        this.issue.add("你受凉或吃(喝)凉的东西后，容易腹泻(拉肚子)吗？");
        this.issue.add("您感到手脚心发热吗？");
        this.issue.add("您感觉身体、脸上发热吗？");
        this.issue.add("您皮肤或口唇干吗？");
        this.issue.add("您口唇的颜色比一般人红吗？");
        this.issue.add("您容易便秘或大便干燥吗？");
        this.issue.add("您面部两侧潮红或偏红吗？");
        this.issue.add("您感到眼睛干涩吗？");
        this.issue.add("您活动量稍大就容易出虚汗吗？");
        this.issue.add("你容易疲乏吗？");
        this.issue.add("您容易气短(呼吸短促，接不上气)吗？");
        this.issue.add("您容易心慌吗？");
        this.issue.add("您容易头晕或站起时晕眩吗？");
        this.issue.add("您喜欢安静，懒得说话吗？");
        this.issue.add("您说话声音无力吗？");
        this.issue.add("您感到胸闷或腹部胀满吗？");
        this.issue.add("您感到身体不轻松或不爽快吗？");
        this.issue.add("您腹部肥满松软吗？");
        this.issue.add("您有额部油脂分泌多的现象吗？");
        this.issue.add("您上眼睑比别人肿(轻微隆起的现象)吗？");
        this.issue.add("您嘴里有黏黏的感觉吗？");
        this.issue.add("您平时痰多，特别是咽喉部总感到有痰堵着吗？");
        this.issue.add("您舌苔厚腻或有舌苔厚厚的感觉吗？");
        this.issue.add("您面部或鼻部有油腻感或者油亮发光吗？");
        this.issue.add("你容易生痤疮或疮疖吗？");
        this.issue.add("您感到口苦或嘴里有异味吗？");
        this.issue.add("您有大便黏滞不爽、有解不尽的感觉吗？");
        this.issue.add("您小便时尿道有发热感、尿色浓(深)吗？");
        // Their own text marks these two prompts as for women only and for men only; both are
        // always added, since the list applies no filter by sex.
        this.issue.add("您带下色黄(白带颜色发黄)吗？(限女性回答)");
        this.issue.add("您的阴囊部位潮湿吗？(限男性回答)");
        this.issue.add("您的皮肤在不知不觉中会出现青紫瘀斑(皮下出血)吗？");
        this.issue.add("您两颧部有细微红丝吗？");
        this.issue.add("您身体上有哪里疼痛吗？");
        this.issue.add("您面色晦黯或容易出现褐斑吗？");
        this.issue.add("您容易有黑眼圈吗？");
        this.issue.add("您容易忘事(健忘)吗？");
        this.issue.add("您口唇颜色偏黯吗？");
        this.issue.add("您没有感冒时也会打喷嚏吗？");
        this.issue.add("您没有感冒时也会鼻塞、流鼻涕吗？");
        this.issue.add("您有因季节变化、温度变化或异味等原因而咳喘的现象吗？");
        this.issue.add("您容易过敏(对药物、食物、气味、花粉或在季节交替、气候变化时)吗？");
        this.issue.add("您的皮肤容易起荨麻疹(风团、风疹块、风疙瘩)吗？");
        this.issue.add("您的因过敏出现过紫癜(紫红色瘀点、瘀斑)吗？");
        this.issue.add("您的皮肤一抓就红，并出现抓痕吗？");
        this.issue.add("您感到闷闷不乐吗？");
        this.issue.add("您容易精神紧张、焦虑不安吗？");
        this.issue.add("您多愁善感、感情脆弱吗？");
        this.issue.add("您容易感到害怕或受到惊吓吗？");
        this.issue.add("您胁肋部或乳房腹痛吗？");
        this.issue.add("您会无缘无故叹气吗？");
        this.issue.add("您咽喉部有异物感，且吐之不出、咽之不下吗？");
        // A yes to this prompt and the next describes a positive trait, so its meaning runs
        // opposite to the symptom questions before it.
        this.issue.add("您精力充沛吗？");
        this.issue.add("您能适应外界自然和社会环境的变化吗？");
        this.issue.add("您容易失眠吗？");
        return this.issue;
    }


}
