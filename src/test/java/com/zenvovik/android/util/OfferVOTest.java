/*
 * Checks that a list of OfferVO survives being put in an Intent, written to a Parcel and read
 * back. Every instance field is found by reflection and given a value that differs between the two
 * offers. After the round trip, each field is compared one by one.
 */
package com.zenvovik.android.util;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OfferVOTest {

    @Test
    public void offerListSurvivesIntentExtra() throws Exception {
        ArrayList<OfferVO> list = new ArrayList<OfferVO>();
        for (int n = 1; n <= 2; n++) {
            OfferVO offer = new OfferVO();
            // Int fields count up from n * 100, so offer 1 gets 101, 102, … and offer 2 gets 201,
            // 202, …, and no two fields share a value.
            int i = n * 100;
            for (Field f : fields()) {
                if (f.getType() == String.class) f.set(offer, f.getName() + n);
                else if (f.getType() == int.class) f.set(offer, ++i);
                else f.set(offer, n == 1);
            }
            list.add(offer);
        }
        Intent intent = new Intent().putParcelableArrayListExtra("offer_list", list);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds the parcel so that reading starts at the bytes just written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without this loader, the extras cannot resolve the OfferVO class while unparcelling.
        copy.setExtrasClassLoader(OfferVO.class.getClassLoader());

        ArrayList<OfferVO> back = copy.getParcelableArrayListExtra("offer_list");
        assertEquals(2, back.size());
        for (int n = 0; n < 2; n++) {
            for (Field f : fields()) {
                assertEquals(f.getName(), f.get(list.get(n)), f.get(back.get(n)));
            }
        }
    }

    private static ArrayList<Field> fields() {
        ArrayList<Field> result = new ArrayList<Field>();
        for (Field f : OfferVO.class.getDeclaredFields()) {
            // Static fields, such as a Parcelable CREATOR, belong to the class rather than to each
            // offer, so they are left out.
            if (!Modifier.isStatic(f.getModifiers())) result.add(f);
        }
        return result;
    }
}
