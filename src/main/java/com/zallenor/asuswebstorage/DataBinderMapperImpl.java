/*
 * Maps five layout resources to their generated binding classes and back. getDataBinder turns a
 * resource id into a small local constant through INTERNAL_LAYOUT_ID_LOOKUP. It then checks the
 * root view's tag to choose the class, so fragment_file_preview gives either its landscape or its
 * default binding, depending on the tag. getLayoutId does the reverse, from tag to resource id.
 * collectDependencies adds the data binding library's base adapters mapper to this one.
 */
package com.zallenor.asuswebstorage;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zallenor.asuswebstorage.databinding.ActivityFilePreviewBinding;
import com.zallenor.asuswebstorage.databinding.ActivityIab2Binding;
import com.zallenor.asuswebstorage.databinding.FragmentFilePreviewBinding;
import com.zallenor.asuswebstorage.databinding.FragmentFilePreviewLandBinding;
import com.zallenor.asuswebstorage.databinding.ItemIabProduct2Binding;
import com.zallenor.asuswebstorage.databinding.ItemPdfBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The local constants start at 1 because SparseIntArray.get returns 0 for a key that was never
   * put. getDataBinder treats any value not above zero as a layout this mapper does not handle.
   */
  private static final int LAYOUT_ACTIVITYFILEPREVIEW = 1;

  private static final int LAYOUT_ACTIVITYIAB2 = 2;

  private static final int LAYOUT_FRAGMENTFILEPREVIEW = 3;

  private static final int LAYOUT_ITEMIABPRODUCT2 = 4;

  private static final int LAYOUT_ITEMPDF = 5;

  /**
   * The capacity of 5 matches the five entries put in the static block below. It is only an
   * initial size.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_file_preview, LAYOUT_ACTIVITYFILEPREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_iab2, LAYOUT_ACTIVITYIAB2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_file_preview, LAYOUT_FRAGMENTFILEPREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_iab_product2, LAYOUT_ITEMIABPRODUCT2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_pdf, LAYOUT_ITEMPDF);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // For example, R.layout.item_pdf maps to 5 and reaches the last case. An id that was never put
    // gives 0, skips the switch and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is the only thing that tells which resource variant was inflated. A view without
      // one cannot be matched, so this throws instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYFILEPREVIEW: {
          if("layout/activity_file_preview_0".equals(tag)) {
            return new ActivityFilePreviewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_file_preview is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYIAB2: {
          if("layout/activity_iab2_0".equals(tag)) {
            return new ActivityIab2Binding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_iab2 is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFILEPREVIEW: {
          // Both orientations share one resource id, so only the tag tells the landscape binding
          // from the default one.
          if("layout-land/fragment_file_preview_0".equals(tag)) {
            return new FragmentFilePreviewLandBinding(bindingComponent, view);
          }
          if("layout/fragment_file_preview_0".equals(tag)) {
            return new FragmentFilePreviewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_file_preview is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMIABPRODUCT2: {
          if("layout/item_iab_product2_0".equals(tag)) {
            return new ItemIabProduct2Binding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_iab_product2 is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPDF: {
          if("layout/item_pdf_0".equals(tag)) {
            return new ItemPdfBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_pdf is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // Null or empty arrays return null at once. For a known layout, the first view must still
    // carry a tag, but no binding is ever built, and this overload always ends by returning null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags give 0, the same "no layout" value that the lookup table yields for
    // unknown ids.
    if(tag == null) {
      return 0;
    }
    switch(tag) {
      case "layout/activity_file_preview_0":
        return R.layout.activity_file_preview;
      case "layout/activity_iab2_0":
        return R.layout.activity_iab2;
      // Both tag variants fall through to one resource id, the reverse of the orientation split in
      // getDataBinder.
      case "layout-land/fragment_file_preview_0":
      case "layout/fragment_file_preview_0":
        return R.layout.fragment_file_preview;
      case "layout/item_iab_product2_0":
        return R.layout.item_iab_product2;
      case "layout/item_pdf_0":
        return R.layout.item_pdf;
      default:
        return 0;
    }
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Binding variable names are left to the dependency mappers.
    return null;
  }
}
