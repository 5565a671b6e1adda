/*
 * Reads the CHECK_EXCEPTION table into display rows and deletes entries from it, pushing each
 * freshly built list to the attached view. attachView has to come before start2, because start2
 * loads at once and delivers only to a view that is already set. start2 also stores the context
 * that the delete methods later use. After a delete that removes at least one row, the whole list
 * is reloaded. If no row is removed, or an error is caught, the screen is left as it was. When
 * loading fails partway, the rows built before the failure are still delivered.
 */
package com.vellevel.securitytoday.checkexception.presenter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.database.DatabaseAccess;
import com.vellevel.securitytoday.base.database.DatabaseHelper;
import com.vellevel.securitytoday.base.view.ViewCallback;
import com.vellevel.securitytoday.memorybooster.view.ProcessListView;
import com.vellevel.securitytoday.ui.adapter.model.TypedModel;
import com.vellevel.securitytoday.ui.util.ItemListBuilder;
import com.vellevel.securitytoday.util.SecurityLog;

import java.util.ArrayList;
import java.util.List;

public class ExceptionPresenterImpl implements ExceptionPresenter {
    private ProcessListView view;
    private Context context;

    @Override
    public void attachView(ViewCallback view) {
        // A view that does not implement ProcessListView fails with ClassCastException here.
        this.view = (ProcessListView) view;
    }

    @Override
    public void start2(Context context) {
        // The context is kept for later calls to deleteByPackage and deleteAll, which open the
        // database with it.
        this.context = context;
        loadExceptions();
    }

    @Override
    public void resume(Context context) {

    }

    private void loadExceptions(){
        List<TypedModel> items = new ArrayList<>();
        Drawable iconImage;
        String exceptionLabel;
        Spanned title, desc;
        PackageManager pm = null;
        ApplicationInfo info;

        // Loading the list of saved exceptions.
        Cursor cursor = null;

        try {
            pm = context.getPackageManager();

            // Queries the whole table with no selection, so every saved exception becomes a row.
            cursor = DatabaseAccess.query(context, "CHECK_EXCEPTION", null, null, null, null);

            if(cursor != null) {
                // The count check skips the loop on an empty table. An empty list is still
                // delivered below, which clears the screen.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // If either column is missing, getColumnIndex gives -1 and getString
                        // throws. The outer catch then ends the loop early.
                        String packageName = cursor.getString(cursor.getColumnIndex("PACKAGE_NM"));
                        String date = cursor.getString(cursor.getColumnIndex("UPDATE_DT"));
                        // Packages that are no longer installed fall back to the default icon.
                        info = null;
                        // The inner catch keeps one uninstalled package from aborting the rest of
                        // the loop. info stays null, so the fallback branch is taken.
                        try{
                            info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        }  catch (Exception e) {
                        }

                        if (info != null) {
                            iconImage = info.loadIcon(pm);
                            exceptionLabel = info.loadLabel(pm).toString();
                        } else {
                            iconImage = context.getResources().getDrawable(R.drawable.ic_default_icon);
                            exceptionLabel = packageName;
                        }
                        // The label is HTML-encoded because it is wrapped in markup. For example,
                        // a label "A&B" becomes "A&amp;B" and still displays as A&B.
                        title = Html.fromHtml("<strong>"+ TextUtils.htmlEncode(exceptionLabel) +"</strong>");
                        desc = Html.fromHtml("예외 등록 시간 : " + date);
                        // The layout id doubles as the view type that the activity's adapter
                        // matches. packageName is stored so the row's delete icon can name the
                        // entry to remove.
                        items.add(ItemListBuilder.packageItem(R.layout.check_exception_result_item, iconImage, title, desc, packageName));
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }finally {
            // Closing in finally releases the cursor even when building a row throws.
            if(cursor != null){
                cursor.close();
            }
        }
        // If start2 runs before attachView, the list is built but dropped.
        if(view != null){
            view.showProcesses(items);
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public void deleteByPackage(String packageName) {
        //안전 예외제외 리스트 창에서 사용자가 스와이프를 통해 삭제를 요청했을 경우.

        // delete operation of the database
        SQLiteDatabase db = null;
        DatabaseHelper database;
        int result= 0;
        try{
            database = DatabaseHelper.getInstance(context);
            db = database.getWritableDatabase();
            // The delete runs inside a transaction. setTransactionSuccessful is reached only when
            // deleteRows doesn't throw, so endTransaction in finally commits in that case and
            // rolls back otherwise.
            db.beginTransaction();
            // The placeholder is bound to packageName, so only rows whose PACKAGE_NM equals it
            // exactly are removed. For example, deleting a.b.c leaves a.b.cd in place.
            result = database.deleteRows(db, "CHECK_EXCEPTION", "PACKAGE_NM=?"
                    , new String[]{packageName});
            SecurityLog.debug("20160701 jdoe delete result : " + result);
            db.setTransactionSuccessful();
        }  catch (Exception e) {
            SecurityLog.error(e.toString());
        } finally {
            if(db != null) db.endTransaction();
        }
        // result stays 0 when the delete throws or matches nothing, and then no reload or view
        // update happens.
        if(result > 0) { // Refresh item list.
            loadExceptions();
        }
    }

    @Override
    public void deleteAll() {   //안전 예외제외 리스트 창에서 사용자가 리스트 모두 지우기 버튼을 눌렀을 경우.
        // all delete operation of the database
        SQLiteDatabase db = null;
        DatabaseHelper database;
        int result = 0;
        try {
            database = DatabaseHelper.getInstance(context);
            db = database.getWritableDatabase();
            db.beginTransaction();
            // A null where clause removes every row. result is the number of rows removed, for
            // example 3 for a table of three entries.
            result = database.deleteRows(db, "CHECK_EXCEPTION", null, null);
            SecurityLog.debug("20160701 jdoe delete all result : " + result);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            SecurityLog.error(e.toString());
        } finally {
            if(db != null) db.endTransaction();
        }

        // On an already empty table result is 0, so the list isn't reloaded.
        if(result > 0) { // Refresh item list.
            loadExceptions();
        }
    }
}
