/*
 * Binds ContactsItem entries into item_contact rows of a RecyclerView. Each row's five TextViews
 * are found once in the holder and refilled on every bind.
 */
package com.qualator.rochman;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * One row per contact of a lead: number, name, title, phone and email. Rows take no taps. The list
 * passed in is kept, not copied.
 */
public class ContactsListsAdapter extends RecyclerView.Adapter<ContactsListsAdapter.ContactsViewHolder> {

    private Context myContext;
    /**
     * Because the caller's list is kept, adding or removing contacts changes what getItemCount
     * reports. Rows update only after the caller calls a notify method, since the adapter never
     * notifies itself.
     */
    private List<ContactsItem> mData;

    public ContactsListsAdapter(Context myContext, List<ContactsItem> mData) {
        this.myContext = myContext;
        this.mData = mData;
    }

    @NonNull
    @Override
    public ContactsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false applies the row's layout params without
        // adding the view; RecyclerView attaches it itself.
        View view = LayoutInflater.from(myContext).inflate(R.layout.item_contact, parent, false);
        return new ContactsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactsViewHolder holder, int position) {
        ContactsItem currentItem = mData.get(position);
        // The number is a label carried by the item, so the order on screen follows the list, not
        // this number.
        holder.txtNumbering.setText(currentItem.getMnumbering() + ".");
        holder.txtName.setText(currentItem.getMcontact_name());
        holder.txtTitle.setText(currentItem.getMcontact_title());
        holder.txtPhone.setText(currentItem.getMcontact_phone());
        holder.txtEmail.setText(currentItem.getMcontact_email());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ContactsViewHolder extends RecyclerView.ViewHolder {

        TextView txtNumbering, txtName, txtTitle, txtPhone, txtEmail;

        public ContactsViewHolder(@NonNull View itemView) {
            super(itemView);
            txtNumbering = itemView.findViewById(R.id.text_numbering_contact);
            txtName = itemView.findViewById(R.id.text_name_contact);
            txtTitle = itemView.findViewById(R.id.text_title_contact);
            txtPhone = itemView.findViewById(R.id.text_phone_contact);
            txtEmail = itemView.findViewById(R.id.text_email_contact);
        }
    }
}
