package androidx.databinding;

/** The app-level mapper DataBindingUtil instantiates by this exact name (normally generated). */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    /**
     * Registers the app module's mapper, which names its own dependencies.
     */
    DataBinderMapperImpl() {
        addMapper(new com.elnoro.phoenix.ema.DataBinderMapperImpl());
    }
}
