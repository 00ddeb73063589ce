package standin;

import com.huawei.android.airsharing.client.IAidlHwSenserManager;

/**
 * STAND-IN, not the real sensor service: keeps the sensor type it was opened with until closed.
 */
public class SensorServiceStandIn extends IAidlHwSenserManager.Stub {

    /** The type the sensors are open with; null while closed. */
    public Integer openType;

    @Override
    public boolean open(int type) {
        openType = type;
        return true;
    }

    @Override
    public boolean close() {
        openType = null;
        return true;
    }
}
