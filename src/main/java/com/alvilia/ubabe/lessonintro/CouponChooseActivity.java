package com.alvilia.ubabe.lessonintro;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.lessonintro.bean.Coupon;
import com.alvilia.ubabe.lessonintro.event.CouponCheckedEvent;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

@kotlin.Metadata(mv = {1, 1, 16}, bv = {1, 0, 3}, k = 1, d1 = {"\0^\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0010\u000e\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\u0018\0 #2\u00020\u00012\u00020\u0002:\u0003#$%B\u0005\u00a2\u0006\u0002\u0010\u0003J\u0012\u0010\u001b\u001a\u00020\u001c2\b\u0010\u001d\u001a\u0004\u0018\u00010\u001eH\u0016J\u0012\u0010\u001f\u001a\u00020\u001c2\b\u0010 \u001a\u0004\u0018\u00010!H\u0014J\b\u0010\"\u001a\u00020\u001cH\u0014R\u0014\u0010\u0004\u001a\b\u0018\u00010\u0005R\u00020\0X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0006\u001a\u0004\u0018\u00010\u0007X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\b\u001a\u0004\u0018\u00010\tX\u0082\u000e\u00a2\u0006\u0002\n\0R.\u0010\n\u001a\"\u0012\u0004\u0012\u00020\f\u0012\u0004\u0012\u00020\r\u0018\u00010\u000bj\u0010\u0012\u0004\u0012\u00020\f\u0012\u0004\u0012\u00020\r\u0018\u0001`\u000eX\u0082\u000e\u00a2\u0006\u0002\n\0R\"\u0010\u000f\u001a\u0016\u0012\u0004\u0012\u00020\r\u0018\u00010\u0010j\n\u0012\u0004\u0012\u00020\r\u0018\u0001`\u0011X\u0082\u000e\u00a2\u0006\u0002\n\0R\"\u0010\u0012\u001a\u0016\u0012\u0004\u0012\u00020\r\u0018\u00010\u0010j\n\u0012\u0004\u0012\u00020\r\u0018\u0001`\u0011X\u0082\u000e\u00a2\u0006\u0002\n\0R\"\u0010\u0013\u001a\u0016\u0012\u0004\u0012\u00020\r\u0018\u00010\u0010j\n\u0012\u0004\u0012\u00020\r\u0018\u0001`\u0011X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0014\u001a\u0004\u0018\u00010\u0007X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0015\u001a\u0004\u0018\u00010\u0016X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0017\u001a\u0004\u0018\u00010\tX\u0082\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010\u0018\u001a\b\u0018\u00010\u0005R\u00020\0X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0019\u001a\u0004\u0018\u00010\tX\u0082\u000e\u00a2\u0006\u0002\n\0R\"\u0010\u001a\u001a\u0016\u0012\u0004\u0012\u00020\r\u0018\u00010\u0010j\n\u0012\u0004\u0012\u00020\r\u0018\u0001`\u0011X\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006&"}, d2 = {"Lcom/alvilia/ubabe/lessonintro/CouponChooseActivity;", "Lcom/alvilia/ubabe/core/BaseActivity;", "Landroid/view/View$OnClickListener;", "()V", "adapter", "Lcom/alvilia/ubabe/lessonintro/CouponChooseActivity$MyAdapter;", "add_coupon_recycler_view", "Landroidx/recyclerview/widget/RecyclerView;", "add_label", "Landroid/widget/TextView;", "checkedMap", "Ljava/util/HashMap;", "", "Lcom/alvilia/ubabe/lessonintro/bean/Coupon;", "Lkotlin/collections/HashMap;", "couponCheckedList", "Ljava/util/ArrayList;", "Lkotlin/collections/ArrayList;", "couponList", "couponOnlyList", "coupon_recycler_view", "dismiss_button_2", "Landroid/widget/ImageView;", "negative_btn", "onlyAdapter", "positive_btn", "totalCouponList", "onClick", "", "view", "Landroid/view/View;", "onCreate", "savedInstanceState", "Landroid/os/Bundle;", "onDestroy", "Companion", "MyAdapter", "MyHolder", "app_baseRelease"})
public final class CouponChooseActivity extends com.alvilia.ubabe.core.BaseActivity implements android.view.View.OnClickListener {
    private androidx.recyclerview.widget.RecyclerView coupon_recycler_view;
    private androidx.recyclerview.widget.RecyclerView add_coupon_recycler_view;
    private android.widget.ImageView dismiss_button_2;
    private android.widget.TextView negative_btn;
    private android.widget.TextView positive_btn;
    private android.widget.TextView add_label;
    private com.alvilia.ubabe.lessonintro.CouponChooseActivity.MyAdapter adapter;
    private com.alvilia.ubabe.lessonintro.CouponChooseActivity.MyAdapter onlyAdapter;
    private java.util.ArrayList<com.alvilia.ubabe.lessonintro.bean.Coupon> couponList;
    private java.util.ArrayList<com.alvilia.ubabe.lessonintro.bean.Coupon> couponOnlyList;
    private java.util.ArrayList<com.alvilia.ubabe.lessonintro.bean.Coupon> totalCouponList;
    private java.util.ArrayList<com.alvilia.ubabe.lessonintro.bean.Coupon> couponCheckedList;
    private java.util.HashMap<java.lang.String, com.alvilia.ubabe.lessonintro.bean.Coupon> checkedMap;
    @org.jetbrains.annotations.NotNull()
    public static final java.lang.String couponListKey = "coupon_list";
    @org.jetbrains.annotations.NotNull()
    public static final java.lang.String checkedCouponListKey = "checked_coupon_list";
    public static final com.alvilia.ubabe.lessonintro.CouponChooseActivity.Companion companion = new Companion();
    
    @java.lang.Override()
    public void onClick(@org.jetbrains.annotations.Nullable()
    android.view.View view) {
        HashMap<String, Coupon> onlyCheckedMap = null;
        Integer id;
        if (view != null) {
            id = view.getId();
        } else {
            id = null;
        }
        if ((id == null || id.intValue() != R.id.dismiss_button_2)
                && (id == null || id.intValue() != R.id.negative_btn)) {
            if (id != null && id.intValue() == R.id.positive_btn) {
                MyAdapter otherAdapter = adapter;
                HashMap<String, Coupon> otherCheckedMap;
                if (otherAdapter != null) {
                    otherCheckedMap = otherAdapter.getCheckedMap();
                } else {
                    otherCheckedMap = null;
                }
                MyAdapter singleAdapter = onlyAdapter;
                if (singleAdapter != null) {
                    onlyCheckedMap = singleAdapter.getCheckedMap();
                }
                HashMap<String, Coupon> result = new HashMap<>();
                if (onlyCheckedMap != null) {
                    result.putAll(onlyCheckedMap);
                }
                if (otherCheckedMap != null) {
                    result.putAll(otherCheckedMap);
                }
                de.greenrobot.event.EventBus.getDefault().post(new CouponCheckedEvent(result));
                finish();
            }
        } else {
            finish();
        }
    }
    
    @java.lang.Override()
    protected void onCreate(@org.jetbrains.annotations.Nullable()
    android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_choose);
        coupon_recycler_view = findViewById(R.id.coupon_recycler_view);
        add_coupon_recycler_view = findViewById(R.id.add_coupon_recycler_view);
        dismiss_button_2 = findViewById(R.id.dismiss_button_2);
        negative_btn = findViewById(R.id.negative_btn);
        positive_btn = findViewById(R.id.positive_btn);
        add_label = findViewById(R.id.add_label);
        couponList = (ArrayList<Coupon>) getIntent().getSerializableExtra("coupon_list");
        couponCheckedList = (ArrayList<Coupon>) getIntent().getSerializableExtra("checked_coupon_list");
        couponOnlyList = new ArrayList<>();
        totalCouponList = new ArrayList<>();
        if (couponList != null) {
            for (Coupon coupon : couponList) {
                if (couponCheckedList != null) {
                    for (Coupon checkedCoupon : couponCheckedList) {
                        if (Intrinsics.areEqual(checkedCoupon.id, coupon.id)) {
                            coupon.checked = true;
                        }
                    }
                }
                // Coupons of type "1" go to the single-choice list
                if (Intrinsics.areEqual(coupon.type, "1")) {
                    if (couponOnlyList != null) {
                        couponOnlyList.add(coupon);
                    }
                    continue;
                }
                if (totalCouponList != null) {
                    totalCouponList.add(coupon);
                }
            }
        }
        checkedMap = new HashMap<>();
        onlyAdapter = new MyAdapter(this, couponOnlyList, true);
        if (coupon_recycler_view != null) {
            coupon_recycler_view.setAdapter(onlyAdapter);
        }
        if (coupon_recycler_view != null) {
            coupon_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        }
        adapter = new MyAdapter(this, totalCouponList, false);
        if (add_coupon_recycler_view != null) {
            add_coupon_recycler_view.setAdapter(adapter);
        }
        if (add_coupon_recycler_view != null) {
            add_coupon_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        }
        if (totalCouponList != null && totalCouponList.size() == 0) {
            if (add_coupon_recycler_view != null) {
                add_coupon_recycler_view.setVisibility(View.GONE);
            }
            if (add_label != null) {
                add_label.setVisibility(View.GONE);
            }
        }
        if (dismiss_button_2 != null) {
            dismiss_button_2.setOnClickListener(this);
        }
        if (negative_btn != null) {
            negative_btn.setOnClickListener(this);
        }
        if (positive_btn != null) {
            positive_btn.setOnClickListener(this);
        }
    }
    
    @java.lang.Override()
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @kotlin.Metadata(mv = {1, 1, 16}, bv = {1, 0, 3}, k = 1, d1 = {"\0T\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0010\u000e\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\0\n\u0002\u0010\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u0086\u0004\u0018\u00002\f\u0012\b\u0012\u00060\u0002R\u00020\u00030\u0001B1\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u0012\u001a\u0010\u0006\u001a\u0016\u0012\u0004\u0012\u00020\b\u0018\u00010\u0007j\n\u0012\u0004\u0012\u00020\b\u0018\u0001`\t\u0012\u0006\u0010\n\u001a\u00020\u000b\u00a2\u0006\u0002\u0010\fJ&\u0010\u0011\u001a\"\u0012\u0004\u0012\u00020\u000f\u0012\u0004\u0012\u00020\b\u0018\u00010\u000ej\u0010\u0012\u0004\u0012\u00020\u000f\u0012\u0004\u0012\u00020\b\u0018\u0001`\u0010J\b\u0010\u0012\u001a\u00020\u0013H\u0016J\u001c\u0010\u0014\u001a\u00020\u00152\n\u0010\u0016\u001a\u00060\u0002R\u00020\u00032\u0006\u0010\u0017\u001a\u00020\u0013H\u0016J\u001c\u0010\u0018\u001a\u00060\u0002R\u00020\u00032\u0006\u0010\u0019\u001a\u00020\u001a2\u0006\u0010\u001b\u001a\u00020\u0013H\u0016R.\u0010\r\u001a\"\u0012\u0004\u0012\u00020\u000f\u0012\u0004\u0012\u00020\b\u0018\u00010\u000ej\u0010\u0012\u0004\u0012\u00020\u000f\u0012\u0004\u0012\u00020\b\u0018\u0001`\u0010X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0004\u001a\u0004\u0018\u00010\u0005X\u0082\u000e\u00a2\u0006\u0002\n\0R\"\u0010\u0006\u001a\u0016\u0012\u0004\u0012\u00020\b\u0018\u00010\u0007j\n\u0012\u0004\u0012\u00020\b\u0018\u0001`\tX\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\n\u001a\u00020\u000bX\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\u001c"}, d2 = {"Lcom/alvilia/ubabe/lessonintro/CouponChooseActivity$MyAdapter;", "Landroidx/recyclerview/widget/RecyclerView$Adapter;", "Lcom/alvilia/ubabe/lessonintro/CouponChooseActivity$MyHolder;", "Lcom/alvilia/ubabe/lessonintro/CouponChooseActivity;", "context", "Landroid/content/Context;", "couponList", "Ljava/util/ArrayList;", "Lcom/alvilia/ubabe/lessonintro/bean/Coupon;", "Lkotlin/collections/ArrayList;", "isOnly", "", "(Lcom/alvilia/ubabe/lessonintro/CouponChooseActivity;Landroid/content/Context;Ljava/util/ArrayList;Z)V", "checkedMap", "Ljava/util/HashMap;", "", "Lkotlin/collections/HashMap;", "getCheckedMap", "getItemCount", "", "onBindViewHolder", "", "holder", "position", "onCreateViewHolder", "p0", "Landroid/view/ViewGroup;", "p1", "app_baseRelease"})
    public final class MyAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<com.alvilia.ubabe.lessonintro.CouponChooseActivity.MyHolder> {
        private android.content.Context context;
        private java.util.ArrayList<com.alvilia.ubabe.lessonintro.bean.Coupon> couponList;
        private java.util.HashMap<java.lang.String, com.alvilia.ubabe.lessonintro.bean.Coupon> checkedMap;
        private boolean isOnly;
        
        @java.lang.Override()
        @org.jetbrains.annotations.NotNull()
        public com.alvilia.ubabe.lessonintro.CouponChooseActivity.MyHolder onCreateViewHolder(@org.jetbrains.annotations.NotNull()
        android.view.ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_choose_coupon_layout, parent, false);
            return CouponChooseActivity.this.new MyHolder(view);
        }
        
        @java.lang.Override()
        public void onBindViewHolder(@org.jetbrains.annotations.NotNull()
        com.alvilia.ubabe.lessonintro.CouponChooseActivity.MyHolder holder, int position) {
            ArrayList<Coupon> list = this.couponList;
            Boolean boxChecked = null;
            final Coupon coupon = list != null ? list.get(position) : null;
            TextView nameView = holder.getNameView();
            if (nameView != null) {
                nameView.setText(coupon != null ? coupon.name : null);
            }
            TextView moneyView = holder.getMoneyView();
            if (moneyView != null) {
                moneyView.setText(coupon != null ? coupon.money : null);
            }
            CheckBox checkBox = holder.getCheckBox();
            if (checkBox != null) {
                Boolean checked = coupon != null ? coupon.checked : null;
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(checked);
            }
            CheckBox currentBox = holder.getCheckBox();
            if (currentBox != null) {
                boxChecked = currentBox.isChecked();
            }
            if (boxChecked) {
                if (checkedMap != null) {
                    checkedMap.put(coupon.id, coupon);
                }
            } else {
                if (checkedMap != null) {
                    checkedMap.remove(coupon.id);
                }
            }
            CheckBox listenedBox = holder.getCheckBox();
            if (listenedBox != null) {
                listenedBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(@org.jetbrains.annotations.Nullable() CompoundButton button, boolean isChecked) {
                        coupon.checked = isChecked;
                        if (isChecked) {
                            // In single-choice mode, checking one coupon unchecks all others
                            if (isOnly) {
                                if (couponList != null) {
                                    for (Coupon item : couponList) {
                                        item.checked = false;
                                    }
                                }
                                if (checkedMap != null) {
                                    checkedMap.clear();
                                }
                                coupon.checked = true;
                                MyAdapter.this.notifyDataSetChanged();
                            }
                            if (checkedMap != null) {
                                checkedMap.put(coupon.id, coupon);
                            }
                        } else {
                            if (checkedMap != null) {
                                checkedMap.remove(coupon.id);
                            }
                        }
                    }
                });
            }
        }
        
        @org.jetbrains.annotations.Nullable()
        public final java.util.HashMap<java.lang.String, com.alvilia.ubabe.lessonintro.bean.Coupon> getCheckedMap() {
            return checkedMap;
        }
        
        @java.lang.Override()
        public int getItemCount() {
            if (couponList != null) {
                return couponList.size();
            }
            return 0;
        }
        
        public MyAdapter(@org.jetbrains.annotations.NotNull()
        android.content.Context context, @org.jetbrains.annotations.Nullable()
        java.util.ArrayList<com.alvilia.ubabe.lessonintro.bean.Coupon> couponList, boolean isOnly) {
            super();
            this.context = context;
            this.couponList = couponList;
            this.checkedMap = new HashMap<>();
            if (couponList != null) {
                for (Coupon coupon : couponList) {
                    if (coupon.checked) {
                        checkedMap.put(coupon.id, coupon);
                    }
                }
            }
            this.isOnly = isOnly;
        }
    }
    
    public final class MyHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        @org.jetbrains.annotations.Nullable()
        private android.widget.TextView nameView;
        @org.jetbrains.annotations.Nullable()
        private android.widget.TextView moneyView;
        @org.jetbrains.annotations.Nullable()
        private android.widget.CheckBox checkBox;
        
        public MyHolder(@org.jetbrains.annotations.NotNull()
        android.view.View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.coupon_name);
            moneyView = itemView.findViewById(R.id.coupon_choose_money);
            checkBox = itemView.findViewById(R.id.coupon_choose_checkbox);
        }
        
        @org.jetbrains.annotations.Nullable()
        public final android.widget.TextView getMoneyView() {
            return moneyView;
        }
        
        @org.jetbrains.annotations.Nullable()
        public final android.widget.TextView getNameView() {
            return nameView;
        }
        
        @org.jetbrains.annotations.Nullable()
        public final android.widget.CheckBox getCheckBox() {
            return checkBox;
        }
        
        public final void setMoneyView(@org.jetbrains.annotations.Nullable()
        android.widget.TextView moneyView) {
            this.moneyView = moneyView;
        }
        
        public final void setNameView(@org.jetbrains.annotations.Nullable()
        android.widget.TextView nameView) {
            this.nameView = nameView;
        }
        
        public final void setCheckBox(@org.jetbrains.annotations.Nullable()
        android.widget.CheckBox checkBox) {
            this.checkBox = checkBox;
        }
    }
    
    public static final class Companion {
        
        private Companion() {
            super();
        }
    }
}
