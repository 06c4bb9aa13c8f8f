/*
 * Declares an activity that inherits all of its behavior from LoaderActivity.
 */
package com.velteno.jellyjumpers.android.row.free;

import com.ideaworks3d.marmalade.LoaderActivity;

public class Main extends LoaderActivity 
{

}
