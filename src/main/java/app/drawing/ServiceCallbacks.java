/*
 * Interface a host implements to serve the account and sync code: auth and sign-in, error and
 * message display, sync lifecycle, drawing index and canvas updates, metrics and parcel storage,
 * partners and invites.
 */
package app.drawing;

import android.os.Parcel;

import com.jallelio.drawportal.FBMetrics;

import java.util.ArrayList;
import java.util.Map;

public interface ServiceCallbacks
{
    boolean isReady();

    void handleAuthUser(c.c.e.m.i user);

    void setSignedIn(boolean go);

    void showError(String mess);

    void showNotice(String mess);

    void showMessage(String message);

    void loadUser(boolean go);

    void handleEvent(RemoteConfig info);

    void onConnectionMade(boolean connectionSuccess);

    void showDrawings(ArrayList<Map<String, Object>> data);

    void finalizeFlattenLayers(long drawingNum);

    void startSync();

    void pauseSync();

    void stopSync();

    void updateDrawing(String name, String uid, boolean remote);

    void setDrawingIndex(long index,
                                boolean remote);

    void refreshUi();

    void resetSession();

    /**
     * Metrics are addressed by drawing name plus a remote flag; saveMetrics reports success as a
     * boolean.
     */
    FBMetrics loadMetrics(String drawingName,
                                              boolean remote);

    boolean saveMetrics(FBMetrics object,
                                 String drawingName,
                                 boolean remote);

    /**
     * writeParcelData and readParcel are paired by file name.
     */
    void writeParcelData(Parcel p,
                           String fileName);

    Parcel readParcel(String fileName);

    void addPartner(String email, String uid, String shard);

    String[] splitNames(String namelist);

    boolean isPartner(String email);

    boolean isNicknameDialogOpen();

    void onNewCanvas(long drawingNum,
                     int syncWidth,
                     int syncHeight);

    void saveImage(String name,
                         int width,
                         int heigth);

    void clearCanvas();

    void removeDrawing(String uid);

    void onCollision();

    void sendInvite(String email,
                    String name,
                    String cuser);

    void saveSetting(String dialogName,
                     String string);

    void setLoading(boolean b);

    void setBusy(boolean loading);

    void setProgress2(int i, int width, int height);

    /**
     * Passes the inviter's name, uid and shard, plus a time value, so the implementation can ask
     * the user to accept.
     */
    void showAcceptDialog(String inviteName,
                          String inviteUid,
                          String inviteShard,
                          long timeSpent);
}
