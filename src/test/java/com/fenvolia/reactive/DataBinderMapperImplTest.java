/*
 * Checks the data-binding mapper of this module. It must bind activity_list from an inflated root,
 * return null for other layout ids or a view array, and reject a root whose tag names another
 * layout. The second test checks that its dependency list holds two mappers, the second being the
 * common module's mapper, which binds nothing for this layout.
 */
package com.fenvolia.reactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.LayoutInflater;
import android.view.View;

import com.fenvolia.autoapps.R;
import com.fenvolia.reactive.rx.ThreadMode;

import databinding.ActivityListBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperImplTest {
    private final DataBinderMapperImpl mapper = new DataBinderMapperImpl();

    @Test
    public void bindsTheActivityListLayoutOnly() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_list, null);
        // The binding component passed is null; the inflated root and the layout id decide which
        // binding is created.
        ActivityListBinding binding = (ActivityListBinding) mapper.getDataBinder(null, root, R.layout.activity_list);
        assertSame(root, binding.getRoot());
        assertNull(mapper.getDataBinder(null, root, R.drawable.ic_launcher));
        // The array overload returns null for activity_list, here with an empty array.
        assertNull(mapper.getDataBinder(null, new View[0], R.layout.activity_list));

        // A tag naming another layout makes the mapper throw instead of returning null, with the
        // received tag quoted in the message.
        root.setTag("layout/other_0");
        try {
            mapper.getDataBinder(null, root, R.layout.activity_list);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("The tag for activity_list is invalid. Received: layout/other_0", e.getMessage());
        }
    }

    @Test
    public void dependenciesAreTheOtherModulesMappersWhichMapNothing() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_list, null);
        List<?> dependencies = mapper.collectDependencies();
        assertEquals(2, dependencies.size());
        assertTrue(dependencies.get(1) instanceof com.fenvolia.common.DataBinderMapperImpl);
        assertNull(((com.fenvolia.common.DataBinderMapperImpl) dependencies.get(1)).getDataBinder(null, root, R.layout.activity_list));
        // ThreadMode's entries are checked in declaration order, Main then Background.
        assertEquals(List.of(ThreadMode.Main, ThreadMode.Background), ThreadMode.getEntries());
    }
}
