/*
 * Stand-in for the album picker library (com.yanzhenjie.album), whose served release is built on
 * the old support library: the picker screen. It reads the images through the project's
 * MediaReaderFactory with the request's filters, shows the all-images folder in columnCount
 * columns through the configured AlbumLoader, and hands the chosen files to onResult: one tap in
 * single choice, up to selectCount and Done in multiple choice. Back closes it with no result.
 */
package com.yanzhenjie.album;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.album.api.BasicChoiceWrapper;
import com.yanzhenjie.album.app.album.data.MediaReaderFactory;

import java.util.ArrayList;

/**
 * Unlike the library's picker, this one offers no folder switch, camera or preview, only a grid of
 * the all-images folder.
 */
public class AlbumActivity extends AppCompatActivity {
    public static BasicChoiceWrapper<?> request;

    public BasicChoiceWrapper<?> choice;
    public ArrayList<AlbumFile> albumFiles;
    public final ArrayList<AlbumFile> checked = new ArrayList<>();
    public RecyclerView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        choice = request;
        if (choice == null) {
            finish();
            return;
        }
        albumFiles = MediaReaderFactory.create(this, null, choice.mimeFilter, null, choice.filterVisibility)
                .getAllImage().get(0).getAlbumFiles();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        grid = new RecyclerView(this);
        grid.setLayoutManager(new GridLayoutManager(this, choice.columnCount));
        grid.setAdapter(new Cells());
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (choice.multiple) {
            Button done = new Button(this);
            done.setText(android.R.string.ok);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deliver(new ArrayList<>(checked));
                }
            });
            root.addView(done);
        }
        setContentView(root);
    }

    public void deliver(ArrayList<AlbumFile> result) {
        request = null;
        finish();
        if (choice.resultAction != null) {
            choice.resultAction.onAction(result);
        }
    }

    public void onCellClick(AlbumFile albumFile) {
        if (albumFile.isDisable()) {
            return;
        }
        if (!choice.multiple) {
            ArrayList<AlbumFile> result = new ArrayList<>();
            result.add(albumFile);
            deliver(result);
        } else if (checked.contains(albumFile)) {
            checked.remove(albumFile);
        } else if (checked.size() < choice.selectCount) {
            checked.add(albumFile);
        }
        grid.getAdapter().notifyDataSetChanged();
    }

    class Cells extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView cell = new ImageView(parent.getContext());
            int size = parent.getResources().getDisplayMetrics().widthPixels / choice.columnCount;
            cell.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            cell.setPadding(8, 8, 8, 8);
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final AlbumFile albumFile = albumFiles.get(position);
            ImageView cell = (ImageView) holder.itemView;
            Album.getAlbumConfig().getAlbumLoader().load(cell, albumFile);
            cell.setBackgroundColor(checked.contains(albumFile) ? Color.parseColor("#F44336") : Color.TRANSPARENT);
            cell.setAlpha(albumFile.isDisable() ? 0.4f : 1f);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCellClick(albumFile);
                }
            });
        }

        @Override
        public int getItemCount() {
            return albumFiles.size();
        }
    }
}
