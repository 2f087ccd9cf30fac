/*
 * Stores DNS service records in one SQLite table, looked up and replaced by service name. The
 * constructor opens the database once and keeps the handle, which every query and write uses. When
 * that handle is null, lookups return false or null and writes do nothing. saveService picks
 * update or insert through hasService, and queryService rebuilds a DnsRecord from the first row
 * with the name. Times are written with dateFormat and parsed back with it.
 */
package com.zentalia.bonjour.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zentalia.bonjour.model.DnsRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ServiceDatabase extends SQLiteOpenHelper {

    /**
     * Opened in the constructor and shared by hasService, queryService, insertService and
     * updateService.
     */
    private SQLiteDatabase database;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public ServiceDatabase(Context context) {
        // Database name, default cursor factory and schema version 1. Opening the database in the
        // constructor runs onCreate on first use.
        super(context, "zentalia_bonjour", null, 1);
        database = getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("ZentaliaDatebase","oncreate");
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private void createTable(SQLiteDatabase db) {
        // "if not exists" makes creating the table again harmless. time defaults to local datetime
        // when an insert leaves it out.
        String sql = "create table if not exists service_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "ip TEXT, port INT, uuid TEXT, serviceName TEXT, flags INT, ifIndex INT, fullName TEXT, " +
                "rrtype INT, rrclass INT, rdata BLOB, time DATETIME DEFAULT (datetime( 'now', 'localtime')));";
        db.execSQL(sql);
    }

    /**
     * Any number of matching rows above zero counts as present.
     */
    private boolean hasService(String serviceName) {
        if (database == null)
            return false;
        String sql = "select ip,port,uuid from service_table where serviceName=?";
        Cursor cursor = database.rawQuery(sql, new String[] { serviceName });
        int count = cursor.getCount();
        cursor.close();
        if (count == 0)
            return false;
        else
            return true;
    }

    /**
     * Matches on service name only and reads the first row. The builder is seeded with the
     * argument record, and the stored columns are set over it. flags and ifIndex are not selected.
     */
    public DnsRecord queryService(DnsRecord service) {
        if (database == null) return null;
        String sql = "select ip, port, uuid, fullName, rrtype, rrclass, rdata, time from service_table where serviceName=?";
        Cursor cursor = database.rawQuery(sql, new String[] { service.getServiceName() });
        if (cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                DnsRecord.Builder builder = new DnsRecord.Builder(service);
                int ip_index = cursor.getColumnIndex("ip");
                int port_index = cursor.getColumnIndex("port");
                int uuid_index = cursor.getColumnIndex("uuid");
                int fullName_index = cursor.getColumnIndex("fullName");
                int rrtype_index = cursor.getColumnIndex("rrtype");
                int rrclass_index = cursor.getColumnIndex("rrclass");
                int rdata_index = cursor.getColumnIndex("rdata");
                int time_index = cursor.getColumnIndex("time");

                // getColumnIndex gives -1 for a column not in the result, so each field is set
                // only when its column exists.
                if (ip_index >= 0) {
                    String ip = cursor.getString(ip_index);
                    builder.setIp(ip);
                }
                if (port_index >= 0) {
                    int port = cursor.getInt(port_index);
                    builder.setPort(port);
                }
                if (uuid_index >= 0) {
                    String uuid = cursor.getString(uuid_index);
                    builder.setUuid(uuid);
                }
                if (fullName_index >= 0) {
                    String fullName = cursor.getString(fullName_index);
                    builder.setFullName(fullName);
                }
                if (rrtype_index >= 0) {
                    int rrtype = cursor.getInt(rrtype_index);
                    builder.setRrtype(rrtype);
                }
                if (rrclass_index >= 0) {
                    int rrclass = cursor.getInt(rrclass_index);
                    builder.setRrclass(rrclass);
                }
                if (rdata_index >= 0) {
                    byte[] rdata = cursor.getBlob(rdata_index);
                    builder.setRdata(rdata);
                }
                if (time_index >= 0) {
                    String time = cursor.getString(time_index);
                    try {
                        // On a parse failure the error is logged and no time is set from the row.
                        builder.setTime(dateFormat.parse(time));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // The cursor is closed on both return paths.
                cursor.close();
                return builder.build();
            }
        }
        cursor.close();
        return null;
    }

    public void saveService(DnsRecord service) {
        // Acts as an upsert keyed on service name.
        if(hasService(service.getServiceName())) {
            Log.i("ZentaliaDatebase","save service update:"+service.toString());
            updateService(service);
        } else {
            Log.i("ZentaliaDatebase","save service insert:"+service.toString());
            insertService(service);
        }
    }

    private void insertService(DnsRecord record) {
        if(database == null) return;
        String sql = "insert into  service_table(ip,port, uuid, serviceName, flags, ifIndex, fullName, " +
                "rrtype, rrclass, rdata, time) values (?,?,?,?,?,?,?,?,?,?,?)";
        // time is formatted with the same pattern queryService parses.
        database.execSQL(sql, new Object[] { record.getIp(), record.getPort(), record.getUuid(), record.getServiceName(),
                record.getFlags(), record.getIfIndex(), record.getFullName(), record.getRrtype(), record.getRrclass(),
                record.getRdata(), dateFormat.format(record.getTime()) });
    }

    private void updateService(DnsRecord record) {
        if(database == null) return;
        String sql = "update service_table set ip=?, port=?, uuid=?, serviceName=?, flags=?, ifIndex=?, fullName=?, " +
                "rrtype=?, rrclass=?, rdata=?, time=? where serviceName=?";
        // serviceName is both set and matched, so every row with that name is overwritten with the
        // same values.
        database.execSQL(sql, new Object[] { record.getIp(), record.getPort(), record.getUuid(), record.getServiceName(),
                record.getFlags(), record.getIfIndex(), record.getFullName(), record.getRrtype(), record.getRrclass(),
                record.getRdata(), dateFormat.format(record.getTime()), record.getServiceName() });
    }
}
