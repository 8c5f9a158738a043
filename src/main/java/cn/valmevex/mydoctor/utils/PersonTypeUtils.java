/*
 * Turns a person-type code into its localized label from string resources.
 */
package cn.valmevex.mydoctor.utils;

import android.content.Context;

import cn.valmevex.mydoctor.R;
import com.valmevex.yuguolibrary.text.StringUtils2;

public class PersonTypeUtils {
    public static String getPersonTypeName(Context context, String type) {
        String name = "";
        // This guard also keeps a null type away from the string switch, which would throw a
        // NullPointerException on null.
        if (StringUtils2.isNullOrEmpty(type)) {
            name = "";
        } else {
            // Matching is exact and case-sensitive: a code such as "man" or any unknown value
            // falls to the default branch and returns the empty string.
            switch (type) {
                case "MAN":
                    name = context.getResources().getString(R.string.symptom_person_type_man);
                    break;
                case "WOMAN":
                    name = context.getResources().getString(R.string.symptom_person_type_woman);
                    break;
                case "CHILDREN":
                    name = context.getResources().getString(R.string.symptom_person_type_children);
                    break;
                case "ADULT":
                    name = context.getResources().getString(R.string.symptom_person_type_adult);
                    break;
                case "GENERAL":
                    name = context.getResources().getString(R.string.symptom_person_type_general);
                    break;
                default:
                    break;
            }
        }

        return name;
    }
}
