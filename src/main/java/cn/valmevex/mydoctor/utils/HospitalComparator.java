/*
 * Comparator for YGHospital lists; compare casts both arguments, so any other type throws
 * ClassCastException.
 */
package cn.valmevex.mydoctor.utils;

import cn.valmevex.mydoctor.model.YGHospital;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.Comparator;

public class HospitalComparator
  implements Comparator
{
  @Override
  public int compare(Object first, Object second)
  {
    return compareHospital((YGHospital)first, (YGHospital)second);
  }
  
  // Hospitals filed under "#" come first, the rest are ordered by pinyin name
  public int compareHospital(YGHospital first, YGHospital second)
  {
    // The -1 default is returned when the first hospital is filed under # or has no pinyin,
    // whatever the second holds.
    int result = -1;
    if ((StringUtils2.isNullOrEmpty((CharSequence) first.firstLetter)) || (!first.firstLetter.equals("#"))) {
      if ((!StringUtils2.isNullOrEmpty((CharSequence) second.firstLetter)) && (second.firstLetter.equals("#"))) {
        result = 1;
      } else {
        String firstPinYin = first.namePinYin;
        String secondPinYin = second.namePinYin;
        if (!StringUtils2.isNullOrEmpty((CharSequence) firstPinYin)) {
          // A hospital with pinyin sorts after one without; otherwise plain String order applies,
          // e.g. "beijing" against "anzhen" gives 1.
          result = StringUtils2.isNullOrEmpty((CharSequence) secondPinYin) ? 1 : firstPinYin.compareTo(secondPinYin);
        }
      }
    }
    return result;
  }
}
