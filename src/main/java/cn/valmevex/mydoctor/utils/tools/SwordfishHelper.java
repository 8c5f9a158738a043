package cn.valmevex.mydoctor.utils.tools;

import cn.valmevex.mydoctor.application.ValmevexApplication;

import com.chinaway.framework.swordfish.a_2;
import com.chinaway.framework.swordfish.b.b_2;

public class SwordfishHelper {

    /**
     * Synchronized, so concurrent callers build clients one at a time, and every call creates a
     * new client. Types 0–2 pick a name and pin. Any other type keeps an empty name and pin 1.
     */
    public static synchronized a_2 getClient(short type) {
        int securepin = 1;
        String name = "";
        switch (type) {
            case 0:
                name = "yg1.0_sys";
                securepin = 1;
                break;
            case 1:
                if (ValmevexApplication.instance.getCurrentUser() != null) {
                    String phoneNumber = ValmevexApplication.instance.getCurrentUser().phoneNumber;
                }

                name = "yg1.0_user";
                securepin = 40;
                break;
            case 2:
                name = "yg_id_card";
                securepin = 2;
                break;
        }

        a_2 swordfish = a_2.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(ValmevexApplication.instance, name, securepin, new a_2.b_2() {
            @Override
            public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(a_2 swordfish, int swordfishId, int nsuId) {
                // A b_2 thrown here is printed and otherwise ignored.
                try {
                    swordfish.人之初();
                } catch (b_2 e) {
                    e.printStackTrace();
                }
            }
        });
        swordfish.人之初(true);
        swordfish.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(false);

        return swordfish;
    }
}
