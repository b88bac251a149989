package androidx.databinding;

/**
 * The app's data binding mapper, found by DataBindingUtil under this name: the host's layouts and,
 * by its package (the mapper class is that package's DataBinderMapperImpl), the AI module's.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.selviro.elephantnose.DataBinderMapperImpl());
    addMapper("com.selviro.ai");
  }
}
