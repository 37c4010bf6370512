package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by name: it collects the mappers of the modules' layouts.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new cz.obrirel.auth.DataBinderMapperImpl());
  }
}
