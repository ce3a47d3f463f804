/*
 * Holds chat messages for display, together with an ArrayAdapter that renders incoming and
 * outgoing messages with separate row layouts. The adapter is built over the same messages list,
 * so messages added to that list appear once the adapter is notified of the change. Only the
 * message list goes into a Parcel, and each ChatMessage writes its text followed by its direction
 * flag.
 */
package app.drawing;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jallelio.drawportal.R;

import java.util.ArrayList;

public class ChatList implements Parcelable
{
	public static final Creator<ChatList> CREATOR = new Creator<ChatList>()
	{
		@Override
		public ChatList createFromParcel(Parcel in)
		{
			return new ChatList(in);
		}

		@Override
		public ChatList[] newArray(int size)
		{
			return new ChatList[size];
		}
	};
	/**
	 * Shared with the adapter built in the Context constructor, so assigning a new list here would
	 * leave the adapter showing the old one.
	 */
	public ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>(10);

	public ChatAdapter adapter;

	public ChatList(Context context)
	{
		adapter = new ChatAdapter(context, messages);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeTypedList(messages);
	}

	public ChatList(Parcel in)
	{
		// Restores only the messages, in the order writeToParcel wrote them; the adapter stays
		// null on this path.
		messages = in.createTypedArrayList(ChatMessage.CREATOR);
	}

	public static class ChatMessage implements Parcelable
	{
		public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>()
		{
			@Override
			public ChatMessage createFromParcel(Parcel in)
			{
				return new ChatMessage(in);
			}

			@Override
			public ChatMessage[] newArray(int size)
			{
				return new ChatMessage[size];
			}
		};
		public String text;
		public boolean incoming;

		public ChatMessage(String msg, boolean incoming)
		{
			// Rejects null text, so any message made by this constructor has a string for getView
			// and toString.
			if (msg == null)
				throw new IllegalArgumentException("ChatMsg - msg is null");
			this.text = msg;
			this.incoming = incoming;
		}

		@Override
		public String toString()
		{
			return text;
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int i)
		{
			dest.writeString(text);
			// Written as one byte, 1 for incoming and 0 for outgoing, after the text; the Parcel
			// constructor reads them back in that same order.
			dest.writeByte((byte) (incoming ? 1 : 0));
		}

		public ChatMessage(Parcel in)
		{
			text = in.readString();
			incoming = in.readByte() != 0;
		}
	}

	public class ChatAdapter extends ArrayAdapter<ChatMessage>
	{

		public ChatAdapter(Context context, ArrayList<ChatMessage> messages)
		{
			super(context, 0, messages);
		}

		@Override
		public int getViewTypeCount()
		{
			// Two row types that match getItemViewType, 1 for incoming and 0 for outgoing, so a
			// recycled row is reused only for a message going the same way.
			return 2;
		}

		@Override
		public int getItemViewType(int position)
		{
			return getItem(position).incoming ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Get the data item for this position
			ChatMessage chatMsg = getItem(position);
			String message = chatMsg.text;

			// Check if an existing view is being reused, otherwise inflate the view
			if (convertView == null)
				convertView = getItemViewType(position) == 1 ?
						LayoutInflater.from(getContext()).inflate(R.layout.chatincoming, null) :
						LayoutInflater.from(getContext()).inflate(R.layout.chatoutgoing, null);
			// Lookup view for data population
			TextView tvMsg = convertView.findViewById(R.id.chatmsg);
			// Populate the data into the template view using the data object
			if (tvMsg != null)
			{
				tvMsg.setText(message);
			}
			// Return the completed view to render on screen
			return convertView;
		}
	}

}
