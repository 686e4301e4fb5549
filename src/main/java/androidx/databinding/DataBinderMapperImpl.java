package androidx.databinding;

/**
 * The mapper DataBindingUtil creates by this name. It hands every layout lookup to the app's own
 * mapper, which in turn brings in the mappers of the libraries it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  /**
   * Package-private. DataBindingUtil creates it by class name, so the name and package must stay
   * as they are.
   */
  DataBinderMapperImpl() {
    // Only the app mapper is added here. That mapper brings in the library mappers itself.
    addMapper(new com.elnelor.learnenglish.DataBinderMapperImpl());
  }
}
