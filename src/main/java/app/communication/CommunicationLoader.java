package app.communication;

import com.fenvolia.common.App;
import com.fenvolia.log.ActivityLogTabs;

import communication.CommunicationResult;

public class CommunicationLoader {
    /**
     * Resolves the data type as a class name and hands the data and the class to the callback.
     * An unknown class is logged and gives null.
     */
    public static CommunicationResult registerCommunicationHandler(String dataType, String data, ClassResolveCallback callback) {
        Class cls;
        try {
            cls = Class.forName(dataType);
        } catch (ClassNotFoundException | NullPointerException e) {
            ActivityLogTabs.logError(App.getContext(), "Unknown communication type: " + dataType, "Communication");
            return null;
        }
        return callback.handleResolvedClass(data, cls);
    }
}
