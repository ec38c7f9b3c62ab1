/*
 * One subtitle entry, with its text and its start and end times in seconds, sent to VideoPlayer in
 * a parcelable list extra. VideoPlayer multiplies each time by 1000 to schedule showing and hiding
 * the text.
 */
package com.pelvotia.gamelib;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoSubtitle  implements Parcelable {
	
	public String mText = "";
	public float mStartTime = 0.0f;
	public float mEndTime = 0.0f;
	
	/**
	 * The fields are read in the same order writeToParcel writes them, a string followed by two
	 * floats. Changing one side alone would misread the parcel.
	 */
	public VideoSubtitle(Parcel in) {
		mText = in.readString();
		mStartTime = in.readFloat();
		mEndTime = in.readFloat();
	}
	
	public VideoSubtitle(String text, float startTime, float endTime) {
		mText = text;
		mStartTime = startTime;
		mEndTime = endTime;
	}
	
	 @Override
     public int describeContents() {
         return 0;
     }

     @Override
     public void writeToParcel(Parcel dest, int flags) {
         dest.writeString(mText);
         dest.writeFloat(mStartTime);
         dest.writeFloat(mEndTime);
     }
     
     public static final Parcelable.Creator<VideoSubtitle> CREATOR = new Parcelable.Creator<VideoSubtitle>() {
         public VideoSubtitle createFromParcel(Parcel in) {
             return new VideoSubtitle(in);
         }

         public VideoSubtitle[] newArray(int size) {
             return new VideoSubtitle[size];
         }
     };

}
