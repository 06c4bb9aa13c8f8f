package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the game engine's LoaderActivity: it registers the running activity for the Java
 * bridges, keeps the focus-loss setting, and loads the engine's native side (stubs/native).
 */
public class LoaderActivity extends Activity
{
    public static LoaderActivity m_Activity;

    private boolean m_IgnoreFocusLoss;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        System.loadLibrary("engine");
        m_Activity = this;
    }

    public boolean getIgnoreFocusLoss()
    {
        return m_IgnoreFocusLoss;
    }

    public void setIgnoreFocusLoss(boolean ignore)
    {
        m_IgnoreFocusLoss = ignore;
    }
}
