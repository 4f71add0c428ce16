package com.eldalia.fjqz;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;

public class Home extends Activity
{
    public static MediaPlayer title_mp = new MediaPlayer();
    static Home current;
    
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        NewLayout lay=new NewLayout(this);
        setContentView(lay);
        // Kept so the title click in NewLayout can call Home.current.play(); assigned after the layout
        // is built, before any click.
        current=this;
        play();
    }
	
	public void play()
	{
		title_mp.release();
		title_mp = MediaPlayer.create(Home.this,R.raw.c_2);
		title_mp.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		title_mp.pause();
	}
    
    
}
