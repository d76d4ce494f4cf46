/*
 * Adapter that DBFlow uses to build WaypointDeliveryView objects from query cursors. Static
 * Property fields name the view's snake_case columns for query building. The timestamp property
 * finds its Date converter through the registered adapter instance. loadFromCursor copies each
 * column, looked up by name, into the model's package-private fields.
 */
package io.foxtrot.android.sdk.internal;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.structure.QueryModelAdapter;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;

public final class WaypointDeliveryViewAdapter extends QueryModelAdapter<WaypointDeliveryView> {
    public static final Property<String> waypointId = new Property<String>(WaypointDeliveryView.class, "waypoint_id");

    public static final Property<String> deliveryId = new Property<String>(WaypointDeliveryView.class, "delivery_id");

    /**
     * The converter is looked up through FlowManager on demand because this static field exists
     * before any adapter instance holds a dateConverter.
     */
    public static final TypeConvertedProperty<Long, Date> timestamp = new TypeConvertedProperty<Long, Date>(WaypointDeliveryView.class, "timestamp", true, new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
            // The cast holds only while the adapter registered for the model class is this one.
            return ((WaypointDeliveryViewAdapter) FlowManager.getInstanceAdapter(modelClass)).dateConverter;
        }
    });

    public static final Property<String> deliveryStatus = new Property<String>(WaypointDeliveryView.class, "delivery_status");

    private final DateConverter dateConverter;

    public WaypointDeliveryViewAdapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // The holder's converter for Date is cast to DateConverter, so it must be registered as
        // that type.
        dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);

    }

    @Override
    public final Class<WaypointDeliveryView> getModelClass() {
        return WaypointDeliveryView.class;
    }

    @Override
    public final WaypointDeliveryView newInstance() {
        return new WaypointDeliveryView();
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, WaypointDeliveryView model) {
        // getStringOrDefault gives the cursor's default when the column is absent or NULL.
        model.waypointId = cursor.getStringOrDefault("waypoint_id");
        model.deliveryId = cursor.getStringOrDefault("delivery_id");

        int index_timestamp = cursor.getColumnIndex("timestamp");
        // The isNull check matters because getLong on a NULL column returns 0, which would
        // otherwise become a Date at the epoch instead of no date.
        if (index_timestamp != -1 && !cursor.isNull(index_timestamp)) {
            model.timestamp = dateConverter.getModelValue((cursor.getLong(index_timestamp)));
        } else {
            // DBFlow's DateConverter returns null for a null input, so a missing or NULL timestamp
            // leaves the field null.
            model.timestamp = dateConverter.getModelValue((null));
        }

        model.deliveryStatus = cursor.getStringOrDefault("delivery_status");
    }

}
