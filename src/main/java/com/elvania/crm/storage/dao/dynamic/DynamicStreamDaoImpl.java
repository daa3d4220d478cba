/*
 * Stores and reads Stream rows grouped by the dynamicId column, replacing a dynamic's rows as a
 * whole.
 */
package com.elvania.crm.storage.dao.dynamic;

import com.elvania.crm.data.model.dynamic.Stream;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * The streams of the dynamics kept on the phone, by dynamic.
 */
public class DynamicStreamDaoImpl extends BaseDaoImpl<Stream, Long> {

    public DynamicStreamDaoImpl(ConnectionSource connectionSource, Class<Stream> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /** Replaces the dynamic's kept streams with these. */
    public void saveStreams(String dynamicId, List<Stream> streams) throws SQLException {
        // The delete runs first and the inserts follow; an exception from create reaches the
        // caller after the streams before it are written, and an empty list just clears the
        // dynamic's rows.
        DeleteBuilder<Stream, Long> delete = deleteBuilder();
        delete.where().eq("dynamicId", dynamicId);
        delete.delete();
        for (Stream stream : streams) {
            // Each stream is stamped with the id so getStreams finds it.
            stream.setDynamicId(dynamicId);
            create(stream);
        }
    }

    public List<Stream> getStreams(String dynamicId) throws SQLException {
        return queryForEq("dynamicId", dynamicId);
    }
}
