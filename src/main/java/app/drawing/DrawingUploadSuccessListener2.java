package app.drawing;

import com.jallelio.drawportal.R;

import c.c.b.b.m.e_2;

// on drawing upload success, report it and send a notification
public class DrawingUploadSuccessListener2 implements e_2 {

    public final DrawingSendListener owner;

    public DrawingUploadSuccessListener2(DrawingSendListener l) {
        owner = l;
    }

    @Override
    public void b(Object r) {
        // output success and send a notification
        owner.session.service.logger.c("SendDrawing - Success! Target: " + owner.session.userId + " From: " + owner.session.service.senderId + " index: " + 1);
        AccountManager.showToast(owner.session.service, owner.session.service.getStringRes(R.string.drawingsent), 17, 0);
        owner.session.service.notifyUser(owner.session.userId, owner.session.service.contextRef.get().getPackageName(),
                "dpnewdrawing", true, "dpnewdrawing2", true, owner.session.service.options.notificationOption, true);
    }

}
