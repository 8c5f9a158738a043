package cn.valmevex.mydoctor.activity.recommend;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.valmevex.mydoctor.AppTestCase;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.activity.doctor.RegisterDoctorActivity;
import cn.valmevex.mydoctor.activity.register.SelectSymptomActivity;
import cn.valmevex.mydoctor.fragment.recommend.RecommendDoctorListFragment;
import cn.valmevex.mydoctor.fragment.recommend.RecommendHospitalListFragment;
import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.model.YGBodyPart;
import cn.valmevex.mydoctor.model.YGDoctor;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGProfessional;
import cn.valmevex.mydoctor.model.YGSymptom;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BookNowTest extends AppTestCase {

    /** The fragment of that class among these and their children. */
    public static <T extends Fragment> T find(List<Fragment> fragments, Class<T> cls) {
        for (Fragment f : fragments) {
            T found = cls.isInstance(f) ? cls.cast(f) : find(f.getChildFragmentManager().getFragments(), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list of the fragment of that class on the screen, once it is there. */
    static ListView list(final RecommendDoctorHospitalActivity screen, final Class<? extends Fragment> cls) throws Exception {
        waitFor(() -> find(screen.getSupportFragmentManager().getFragments(), cls) != null);
        return (ListView) find(screen.getSupportFragmentManager().getFragments(), cls).getView().findViewById(R.id.lv_data);
    }

    /** The ids of the rows of that type. */
    static List<String> ids(ListView list, Class<?> type) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (type.isInstance(list.getAdapter().getItem(i))) {
                ids.add(((Entity) list.getAdapter().getItem(i)).id);
            }
        }
        return ids;
    }

    /** The row whose entity has that name, clicked as a tap on it. */
    static void tap(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String itemName = item instanceof YGProfessional ? ((YGProfessional) item).name
                    : item instanceof YGBodyPart ? ((YGBodyPart) item).name
                    : item instanceof YGSymptom ? ((YGSymptom) item).name : null;
            if (name.equals(itemName)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** The recommend screen the intent opens: its doctors and hospitals. */
    private List<List<String>> recommended(Intent intent) throws Exception {
        RecommendDoctorHospitalActivity screen = Robolectric.buildActivity(RecommendDoctorHospitalActivity.class, intent).setup().get();
        final ListView doctors = list(screen, RecommendDoctorListFragment.class);
        final ListView hospitals = list(screen, RecommendHospitalListFragment.class);
        waitFor(() -> !ids(doctors, YGDoctor.class).isEmpty() && !ids(hospitals, YGHospital.class).isEmpty());
        return Arrays.asList(ids(doctors, YGDoctor.class), ids(hospitals, YGHospital.class));
    }

    /**
     * C2 from the home tab's "book now": by a department (消化内科), and by a chest symptom for a
     * man (胸闷, an adults' symptom: a man counts as an adult), listed once.
     */
    @Test
    public void bookNowByADepartmentAndByASymptomReachesTheRecommendedDoctorsAndHospitals() throws Exception {
        // in 北京, with the static data the app loads as it starts (body parts, professionals)
        chooseCity("@VBwzZ");
        StaticDataLoader.getInstance().startLoadWithoutCity(app);
        StaticDataLoader.getInstance().startLoadWithCity(app);
        waitFor(() -> !StaticDataLoader2.getInstance().getBodyParts().isEmpty() && StaticDataLoader.getInstance().hasCityDataTag(app));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_register_at_once).performClick();
        RegisterDoctorActivity register = Robolectric.buildActivity(RegisterDoctorActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        final GridView departments = (GridView) register.findViewById(R.id.gv_professional);
        waitFor(() -> departments.getAdapter() != null && departments.getAdapter().getCount() > 1);
        for (int i = 0; i < departments.getAdapter().getCount(); i++) {
            Object item = departments.getAdapter().getItem(i);
            if (item instanceof YGProfessional && "消化内科".equals(((YGProfessional) item).name)) {
                departments.performItemClick(departments.getAdapter().getView(i, null, departments), i, i);
            }
        }
        assertEquals(Arrays.asList(Arrays.asList("doc-zhou", "doc-han"), Arrays.asList("hos-qinglan", "hos-songtao")),
                recommended(shadowOf(register).getNextStartedActivity()));

        register.findViewById(R.id.ll_symptom_more).performClick();
        SelectSymptomActivity select = Robolectric.buildActivity(SelectSymptomActivity.class,
                shadowOf(register).getNextStartedActivity()).setup().get();
        final ListView symptoms = (ListView) select.findViewById(R.id.lv_data);
        waitFor(() -> symptoms != null && !ids(symptoms, YGSymptom.class).isEmpty());
        tap((ListView) select.findViewById(R.id.lv_body), "胸部");
        waitFor(() -> ids(symptoms, YGSymptom.class).contains("sym-chest"));
        assertEquals(Arrays.asList("sym-chest"), ids(symptoms, YGSymptom.class));
        tap(symptoms, "胸闷");
        assertEquals(Arrays.asList(Arrays.asList("doc-lin"), Arrays.asList("hos-qinglan")),
                recommended(shadowOf(select).getNextStartedActivity()));
    }
}
