/*
 * Holds fixed integer data that is set once when the class is initialised: hundreds of int fields
 * with small values from 0 to 73, and arrays of large int values, each listed in strictly
 * ascending order. No field records which array a small value belongs with. The small values do
 * fit as positions into arrays of matching size, so any code that uses one as a position must pair
 * it with the array it was counted against. Every field is a blank final assigned in the single
 * static block, so none of them is a compile-time constant. The class is abstract and declares
 * only static members.
 */
package app.resources;

// Attribute index constants and attribute id arrays used when reading styled attributes.
public abstract class ResourceIds {

    /**
     * The int fields are declared by name, but their values do not follow that order: RES_A0 is 15
     * while RES_A2 is 0. The same value also recurs under many names; 0, for example, is held by
     * RES_A2, RES_C6, RES_D4, RES_G and others. A value is therefore not a unique key, and equal
     * values alone do not show that two names stand for the same slot.
     */
    public static final int RES_A0;
    public static final int RES_A1;
    public static final int RES_A2;
    public static final int RES_A3;
    public static final int RES_A4;
    public static final int RES_A5;
    public static final int RES_A6;
    public static final int RES_A7;
    public static final int RES_B0;
    public static final int RES_B1;
    public static final int RES_B2;
    public static final int RES_B3;
    public static final int RES_B5;
    public static final int RES_B7;
    public static final int RES_C0;
    public static final int RES_C1;
    public static final int RES_C2;
    public static final int RES_C3;
    public static final int RES_C5;
    public static final int RES_C6;
    public static final int RES_C7;
    public static final int RES_D0;
    public static final int RES_D1;
    public static final int RES_D4;
    public static final int RES_D5;
    public static final int RES_D6;
    public static final int RES_D7;
    public static final int RES_E0;
    public static final int RES_E3;
    public static final int RES_E4;
    public static final int RES_E6;
    public static final int RES_E7;
    public static final int RES_F0;
    public static final int RES_F3;
    public static final int RES_F4;
    public static final int RES_F6;
    public static final int RES_F7;
    public static final int RES_G;
    public static final int RES_G0;
    public static final int RES_G3;
    public static final int RES_G4;
    public static final int RES_G6;
    public static final int RES_G7;
    public static final int RES_H;
    public static final int RES_H0;
    public static final int RES_H1;
    public static final int RES_H3;
    public static final int RES_H4;
    public static final int RES_H5;
    public static final int RES_H6;
    public static final int RES_H7;
    public static final int RES_I;
    public static final int RES_I1;
    public static final int RES_I3;
    public static final int RES_I5;
    public static final int RES_I6;
    public static final int RES_I7;
    public static final int RES_J;
    public static final int RES_J3;
    public static final int RES_J5;
    public static final int RES_J6;
    public static final int RES_J7;
    public static final int RES_K;
    public static final int RES_K1;
    public static final int RES_K3;
    public static final int RES_K5;
    public static final int RES_K6;
    public static final int RES_K7;
    public static final int RES_L;
    public static final int RES_L1;
    public static final int RES_L3;
    public static final int RES_L5;
    public static final int RES_L6;
    public static final int RES_L7;
    public static final int RES_M;
    public static final int RES_M0;
    public static final int RES_M1;
    public static final int RES_M3;
    public static final int RES_M5;
    public static final int RES_M6;
    public static final int RES_M7;
    public static final int RES_N;
    public static final int RES_N5;
    public static final int RES_N6;
    public static final int RES_N7;
    public static final int RES_O;
    public static final int RES_O3;
    public static final int RES_O5;
    public static final int RES_O6;
    public static final int RES_O7;
    public static final int RES_P;
    public static final int RES_P0;
    public static final int RES_P3;
    public static final int RES_P5;
    public static final int RES_P7;
    public static final int RES_Q;
    public static final int RES_Q0;
    public static final int RES_Q3;
    public static final int RES_Q5;
    public static final int RES_Q6;
    public static final int RES_Q7;
    public static final int RES_R;
    public static final int RES_R0;
    public static final int RES_R3;
    public static final int RES_R7;
    public static final int RES_S;
    public static final int RES_S0;
    public static final int RES_S3;
    public static final int RES_S6;
    public static final int RES_S7;
    public static final int RES_T;
    public static final int RES_T0;
    public static final int RES_T3;
    public static final int RES_T6;
    public static final int RES_T7;
    public static final int RES_U;
    public static final int RES_U0;
    public static final int RES_U3;
    public static final int RES_U6;
    public static final int RES_U7;
    public static final int RES_V;
    public static final int RES_V0;
    public static final int RES_V3;
    public static final int RES_V6;
    public static final int RES_V7;
    public static final int RES_W;
    public static final int RES_W0;
    public static final int RES_W2;
    public static final int RES_W3;
    public static final int RES_W6;
    public static final int RES_W7;
    public static final int RES_X;
    public static final int RES_X0;
    public static final int RES_X2;
    public static final int RES_X3;
    public static final int RES_X6;
    public static final int RES_X7;
    public static final int RES_Y;
    public static final int RES_Y0;
    public static final int RES_Y2;
    public static final int RES_Y6;
    public static final int RES_Y7;
    public static final int RES_Z;
    public static final int RES_Z0;
    public static final int RES_Z2;
    public static final int RES_Z6;
    public static final int RES_Z7;
    public static final int RES_a0;
    public static final int RES_a1;
    public static final int RES_a3;
    public static final int RES_a4;
    public static final int RES_a6;
    public static final int RES_a7;
    public static final int RES_a8;
    public static final int RES_b0;
    public static final int RES_b1;
    public static final int RES_b3;
    public static final int RES_b4;
    public static final int RES_b5;
    public static final int RES_b6;
    public static final int RES_b7;
    public static final int RES_b8;
    public static final int RES_c0;
    public static final int RES_c1;
    public static final int RES_c2;
    public static final int RES_c3;
    public static final int RES_c4;
    public static final int RES_c6;
    public static final int RES_c7;
    public static final int RES_c8;
    public static final int RES_d0;
    public static final int RES_d1;
    public static final int RES_d2;
    public static final int RES_d4;
    public static final int RES_d6;
    public static final int RES_d7;
    public static final int RES_d8;
    public static final int RES_e0;
    public static final int RES_e1;
    public static final int RES_e3;
    public static final int RES_e4;
    public static final int RES_e6;
    public static final int RES_e7;
    public static final int RES_e8;
    public static final int RES_f0;
    public static final int RES_f1;
    public static final int RES_f2;
    public static final int RES_f3;
    public static final int RES_f4;
    public static final int RES_f5;
    public static final int RES_f6;
    public static final int RES_f7;
    public static final int RES_f8;
    public static final int RES_g0;
    public static final int RES_g1;
    public static final int RES_g2;
    public static final int RES_g3;
    public static final int RES_g4;
    public static final int RES_g6;
    public static final int RES_g7;
    public static final int RES_g8;
    public static final int RES_h1;
    public static final int RES_h2;
    public static final int RES_h3;
    public static final int RES_h4;
    public static final int RES_h5;
    public static final int RES_h6;
    public static final int RES_h7;
    public static final int RES_h8;
    public static final int RES_i1;
    public static final int RES_i2;
    public static final int RES_i3;
    public static final int RES_i4;
    public static final int RES_i6;
    public static final int RES_i7;
    public static final int RES_i8;
    public static final int RES_j1;
    public static final int RES_j2;
    public static final int RES_j3;
    public static final int RES_j4;
    public static final int RES_j5;
    public static final int RES_j6;
    public static final int RES_j7;
    public static final int RES_j8;
    public static final int RES_k1;
    public static final int RES_k2;
    public static final int RES_k3;
    public static final int RES_k6;
    public static final int RES_k7;
    public static final int RES_k8;
    public static final int RES_l;
    public static final int RES_l0;
    public static final int RES_l1;
    public static final int RES_l2;
    public static final int RES_l3;
    public static final int RES_l6;
    public static final int RES_l7;
    public static final int RES_l8;
    public static final int RES_m;
    public static final int RES_m0;
    public static final int RES_m1;
    public static final int RES_m2;
    public static final int RES_m3;
    public static final int RES_m6;
    public static final int RES_m7;
    public static final int RES_n;
    public static final int RES_n0;
    public static final int RES_n1;
    public static final int RES_n2;
    public static final int RES_n3;
    public static final int RES_n4;
    public static final int RES_n5;
    public static final int RES_n6;
    public static final int RES_n7;
    public static final int RES_n8;
    public static final int RES_o;
    public static final int RES_o0;
    public static final int RES_o1;
    public static final int RES_o2;
    public static final int RES_o3;
    public static final int RES_o4;
    public static final int RES_o5;
    public static final int RES_o6;
    public static final int RES_o7;
    public static final int RES_o8;
    public static final int RES_p;
    public static final int RES_p0;
    public static final int RES_p1;
    public static final int RES_p2;
    public static final int RES_p3;
    public static final int RES_p5;
    public static final int RES_p6;
    public static final int RES_p7;
    public static final int RES_p8;
    public static final int RES_q;
    public static final int RES_q0;
    public static final int RES_q1;
    public static final int RES_q2;
    public static final int RES_q3;
    public static final int RES_q4;
    public static final int RES_q5;
    public static final int RES_q6;
    public static final int RES_q7;
    public static final int RES_r;
    public static final int RES_r0;
    public static final int RES_r1;
    public static final int RES_r2;
    public static final int RES_r3;
    public static final int RES_r4;
    public static final int RES_r5;
    public static final int RES_r6;
    public static final int RES_r7;
    public static final int RES_s;
    public static final int RES_s0;
    public static final int RES_s1;
    public static final int RES_s2;
    public static final int RES_s3;
    public static final int RES_s5;
    public static final int RES_s6;
    public static final int RES_s7;
    public static final int RES_t;
    public static final int RES_t0;
    public static final int RES_t1;
    public static final int RES_t2;
    public static final int RES_t3;
    public static final int RES_t5;
    public static final int RES_t6;
    public static final int RES_t7;
    public static final int RES_u0;
    public static final int RES_u1;
    public static final int RES_u3;
    public static final int RES_u4;
    public static final int RES_u5;
    public static final int RES_u6;
    public static final int RES_u7;
    public static final int RES_v0;
    public static final int RES_v1;
    public static final int RES_v2;
    public static final int RES_v3;
    public static final int RES_v4;
    public static final int RES_v5;
    public static final int RES_v6;
    public static final int RES_v7;
    public static final int RES_w;
    public static final int RES_w0;
    public static final int RES_w1;
    public static final int RES_w3;
    public static final int RES_w4;
    public static final int RES_w5;
    public static final int RES_w6;
    public static final int RES_w7;
    public static final int RES_x;
    public static final int RES_x0;
    public static final int RES_x1;
    public static final int RES_x3;
    public static final int RES_x6;
    public static final int RES_x7;
    public static final int RES_y;
    public static final int RES_y0;
    public static final int RES_y1;
    public static final int RES_y4;
    public static final int RES_y6;
    public static final int RES_y7;
    public static final int RES_z0;
    public static final int RES_z1;
    public static final int RES_z3;
    public static final int RES_z4;
    public static final int RES_z5;
    public static final int RES_z6;
    public static final int RES_z7;
    /**
     * These array fields hold the large values. The final modifier fixes only which array object
     * each field refers to; the elements can still be written. Each field gets its own new int[]
     * expression, so no two fields share an array object, even where their contents match. Any
     * write to an element is seen by every reader of that field.
     */
    public static final int[] RES_ARRAY_a;
    public static final int[] RES_ARRAY_b;
    public static final int[] RES_ARRAY_c;
    public static final int[] RES_ARRAY_d;
    public static final int[] RES_ARRAY_e;
    public static final int[] RES_ARRAY_f;
    public static final int[] RES_ARRAY_g;
    public static final int[] RES_ARRAY_h;
    public static final int[] RES_ARRAY_i;
    public static final int[] RES_ARRAY_j;
    public static final int[] RES_ARRAY_k;
    public static final int[] RES_ARRAY_u;
    public static final int[] RES_ARRAY_v;
    public static final int[] RES_ARRAY_z;
    public static final int[] RES_ARRAY_A;
    public static final int[] RES_ARRAY_B;
    public static final int[] RES_ARRAY_C;
    public static final int[] RES_ARRAY_D;
    public static final int[] RES_ARRAY_E;
    public static final int[] RES_ARRAY_F;
    public static final int[] RES_ARRAY_h0;
    public static final int[] RES_ARRAY_i0;
    public static final int[] RES_ARRAY_j0;
    public static final int[] RES_ARRAY_k0;
    public static final int[] RES_ARRAY_I0;
    public static final int[] RES_ARRAY_J0;
    public static final int[] RES_ARRAY_K0;
    public static final int[] RES_ARRAY_L0;
    public static final int[] RES_ARRAY_N0;
    public static final int[] RES_ARRAY_O0;
    public static final int[] RES_ARRAY_E1;
    public static final int[] RES_ARRAY_F1;
    public static final int[] RES_ARRAY_G1;
    public static final int[] RES_ARRAY_J1;
    public static final int[] RES_ARRAY_N1;
    public static final int[] RES_ARRAY_O1;
    public static final int[] RES_ARRAY_P1;
    public static final int[] RES_ARRAY_Q1;
    public static final int[] RES_ARRAY_R1;
    public static final int[] RES_ARRAY_S1;
    public static final int[] RES_ARRAY_T1;
    public static final int[] RES_ARRAY_U1;
    public static final int[] RES_ARRAY_V1;
    public static final int[] RES_ARRAY_W1;
    public static final int[] RES_ARRAY_X1;
    public static final int[] RES_ARRAY_Y1;
    public static final int[] RES_ARRAY_Z1;
    public static final int[] RES_ARRAY_a2;
    public static final int[] RES_ARRAY_b2;
    public static final int[] RES_ARRAY_e2;
    public static final int[] RES_ARRAY_u2;
    public static final int[] RES_ARRAY_w2;
    public static final int[] RES_ARRAY_x2;
    public static final int[] RES_ARRAY_y2;
    public static final int[] RES_ARRAY_z2;
    public static final int[] RES_ARRAY_D2;
    public static final int[] RES_ARRAY_E2;
    public static final int[] RES_ARRAY_F2;
    public static final int[] RES_ARRAY_G2;
    public static final int[] RES_ARRAY_H2;
    public static final int[] RES_ARRAY_I2;
    public static final int[] RES_ARRAY_J2;
    public static final int[] RES_ARRAY_K2;
    public static final int[] RES_ARRAY_L2;
    public static final int[] RES_ARRAY_M2;
    public static final int[] RES_ARRAY_N2;
    public static final int[] RES_ARRAY_O2;
    public static final int[] RES_ARRAY_P2;
    public static final int[] RES_ARRAY_Q2;
    public static final int[] RES_ARRAY_R2;
    public static final int[] RES_ARRAY_S2;
    public static final int[] RES_ARRAY_T2;
    public static final int[] RES_ARRAY_U2;
    public static final int[] RES_ARRAY_V2;
    public static final int[] RES_ARRAY_d3;
    public static final int[] RES_ARRAY_y3;
    public static final int[] RES_ARRAY_D3;
    public static final int[] RES_ARRAY_N3;
    public static final int[] RES_ARRAY_Y3;
    public static final int[] RES_ARRAY_Z3;
    public static final int[] RES_ARRAY_k4;
    public static final int[] RES_ARRAY_l4;
    public static final int[] RES_ARRAY_m4;
    public static final int[] RES_ARRAY_p4;
    public static final int[] RES_ARRAY_s4;
    public static final int[] RES_ARRAY_t4;
    public static final int[] RES_ARRAY_x4;
    public static final int[] RES_ARRAY_B4;
    public static final int[] RES_ARRAY_C4;
    public static final int[] RES_ARRAY_I4;
    public static final int[] RES_ARRAY_J4;
    public static final int[] RES_ARRAY_K4;
    public static final int[] RES_ARRAY_L4;
    public static final int[] RES_ARRAY_M4;
    public static final int[] RES_ARRAY_N4;
    public static final int[] RES_ARRAY_O4;
    public static final int[] RES_ARRAY_P4;
    public static final int[] RES_ARRAY_Q4;
    public static final int[] RES_ARRAY_R4;
    public static final int[] RES_ARRAY_S4;
    public static final int[] RES_ARRAY_T4;
    public static final int[] RES_ARRAY_U4;
    public static final int[] RES_ARRAY_V4;
    public static final int[] RES_ARRAY_W4;
    public static final int[] RES_ARRAY_X4;
    public static final int[] RES_ARRAY_Y4;
    public static final int[] RES_ARRAY_Z4;
    public static final int[] RES_ARRAY_a5;
    public static final int[] RES_ARRAY_c5;
    public static final int[] RES_ARRAY_d5;
    public static final int[] RES_ARRAY_e5;
    public static final int[] RES_ARRAY_g5;
    public static final int[] RES_ARRAY_i5;
    public static final int[] RES_ARRAY_k5;
    public static final int[] RES_ARRAY_l5;
    public static final int[] RES_ARRAY_m5;
    public static final int[] RES_ARRAY_x5;
    public static final int[] RES_ARRAY_y5;
    public static final int[] RES_ARRAY_E5;
    public static final int[] RES_ARRAY_F5;
    public static final int[] RES_ARRAY_G5;
    public static final int[] RES_ARRAY_R5;
    public static final int[] RES_ARRAY_S5;
    public static final int[] RES_ARRAY_T5;
    public static final int[] RES_ARRAY_U5;
    public static final int[] RES_ARRAY_V5;
    public static final int[] RES_ARRAY_W5;
    public static final int[] RES_ARRAY_X5;
    public static final int[] RES_ARRAY_Y5;
    public static final int[] RES_ARRAY_Z5;
    public static final int[] RES_ARRAY_B6;
    public static final int[] RES_ARRAY_P6;
    public static final int[] RES_ARRAY_R6;
    public static final int[] RES_ARRAY_m8;
    public static final int[] RES_ARRAY_q8;
    public static final int[] RES_ARRAY_r8;
    public static final int[] RES_ARRAY_s8;
    public static final int[] RES_ARRAY_t8;
    public static final int[] RES_ARRAY_u8;
    public static final int[] RES_ARRAY_v8;
    public static final int[] RES_ARRAY_w8;
    public static final int[] RES_ARRAY_x8;
    public static final int[] RES_ARRAY_y8;
    
    static {
        // Every blank final above gets its only value in this block. Java requires each one to be
        // assigned exactly once, so a new field with no assignment here, or a second assignment to
        // an existing one, fails to compile. The block runs once, when the class is initialised.
        // Because the values come from this block and not from constant initialisers, other
        // classes read them at run time rather than having them inlined, and none can serve as a
        // switch case label.
        RES_A0 = 15;
        RES_A1 = 37;
        // RES_A2 to RES_C2 hold 0 to 2. RES_W2 to RES_Z2 start again at 0 and hold 0 to 3, so the
        // same values recur under other two-suffixed names.
        RES_A2 = 0;
        RES_A3 = 1;
        RES_A4 = 2;
        RES_A5 = 3;
        RES_A6 = 26;
        RES_A7 = 34;
        RES_B0 = 16;
        // The one-suffixed lower-case run goes from RES_a1 = 11 to RES_z1 = 36 and continues into
        // RES_A1 = 37. RES_B1 then jumps to 39, so no one-suffixed name holds 38, and RES_C1 and
        // RES_D1 follow at 40 and 41. RES_H1 and RES_I1 (0 and 1) and RES_K1 to RES_M1 (0 to 2)
        // form short runs of their own.
        RES_B1 = 39;
        RES_B2 = 1;
        RES_B3 = 2;
        // RES_B5 to RES_D5 hold 4 to 6. The capital run RES_H5 to RES_Q5 and the lower-case run
        // RES_n5 to RES_w5 each hold 0 to 9. RES_b5, RES_f5, RES_h5 and RES_j5 are each 0 on their
        // own, and RES_z5 is 2.
        RES_B5 = 4;
        RES_B7 = 35;
        RES_C0 = 17;
        RES_C1 = 40;
        RES_C2 = 2;
        RES_C3 = 3;
        RES_C5 = 5;
        // RES_C6 opens a capital six-suffixed run that rises by one up to RES_M6 = 10. The run
        // breaks at RES_N6.
        RES_C6 = 0;
        RES_C7 = 36;
        RES_D0 = 18;
        RES_D1 = 41;
        // RES_D4 to RES_H4 hold 0 to 4. The lower-case four-suffixed names form shorter runs that
        // each restart at 0: RES_n4 and RES_o4 hold 0 and 1, RES_q4 and RES_r4 hold 0 and 1,
        // RES_u4 to RES_w4 hold 0 to 2, and RES_y4 and RES_z4 hold 0 and 1.
        RES_D4 = 0;
        RES_D5 = 6;
        RES_D6 = 1;
        RES_D7 = 37;
        RES_E0 = 19;
        RES_E3 = 1;
        RES_E4 = 1;
        RES_E6 = 2;
        RES_E7 = 38;
        RES_F0 = 20;
        RES_F3 = 2;
        RES_F4 = 2;
        RES_F6 = 3;
        RES_F7 = 39;
        // The bare capital names rise by one from RES_G = 0 to RES_Z = 19 in alphabet order. A
        // value taken from this run, such as RES_Q = 10, can match a suffixed name from another
        // run, such as RES_M6 = 10.
        RES_G = 0;
        RES_G0 = 21;
        RES_G3 = 3;
        RES_G4 = 3;
        RES_G6 = 4;
        RES_G7 = 40;
        RES_H = 1;
        // RES_H0 is 23. The zero-suffixed run from RES_l0 = 0 through RES_z0 = 14 and RES_A0 = 15
        // to RES_G0 = 21 is unbroken until this point, so 22 has no name within that run. It does
        // appear as RES_c0 in the separate run RES_a0 to RES_g0.
        RES_H0 = 23;
        RES_H1 = 0;
        RES_H3 = 4;
        RES_H4 = 4;
        RES_H5 = 0;
        RES_H6 = 5;
        RES_H7 = 41;
        RES_I = 2;
        RES_I1 = 1;
        RES_I3 = 5;
        RES_I5 = 1;
        RES_I6 = 6;
        RES_I7 = 42;
        RES_J = 3;
        // RES_E3 to RES_I3 hold 1 to 5, and RES_J3 jumps to 7, leaving 6 out of this run. RES_K3
        // to RES_M3 follow at 8 to 10. RES_O3 to RES_X3 form another run that holds 0 to 9.
        RES_J3 = 7;
        RES_J5 = 2;
        RES_J6 = 7;
        RES_J7 = 43;
        RES_K = 4;
        RES_K1 = 0;
        RES_K3 = 8;
        RES_K5 = 3;
        RES_K6 = 8;
        RES_K7 = 44;
        RES_L = 5;
        RES_L1 = 1;
        RES_L3 = 9;
        RES_L5 = 4;
        RES_L6 = 9;
        RES_L7 = 45;
        RES_M = 6;
        RES_M0 = 0;
        RES_M1 = 2;
        RES_M3 = 10;
        RES_M5 = 5;
        RES_M6 = 10;
        RES_M7 = 46;
        RES_N = 7;
        RES_N5 = 6;
        // The capital six-suffixed run breaks here: RES_M6 is 10, RES_N6 is 12 and RES_O6 is 14,
        // so 11 and 13 have no capital name. The lower-case RES_l6 = 11 and RES_n6 = 13 hold those
        // values in their own run.
        RES_N6 = 12;
        RES_N7 = 47;
        RES_O = 8;
        RES_O3 = 0;
        RES_O5 = 7;
        RES_O6 = 14;
        RES_O7 = 48;
        RES_P = 9;
        // RES_P0 to RES_Z0 hold 0 to 10. This run is separate from RES_l0 to RES_z0, so RES_P0 and
        // RES_l0 are both 0, and RES_M0 is also 0 on its own.
        RES_P0 = 0;
        RES_P3 = 1;
        RES_P5 = 8;
        RES_P7 = 49;
        RES_Q = 10;
        RES_Q0 = 1;
        RES_Q3 = 2;
        RES_Q5 = 9;
        RES_Q6 = 0;
        RES_Q7 = 50;
        RES_R = 11;
        RES_R0 = 2;
        RES_R3 = 3;
        RES_R7 = 51;
        RES_S = 12;
        RES_S0 = 3;
        RES_S3 = 4;
        // RES_Q6 and RES_S6 are both 0. RES_Q6 stands alone, while RES_S6 starts a run that climbs
        // to RES_Z6 = 7.
        RES_S6 = 0;
        RES_S7 = 52;
        RES_T = 13;
        RES_T0 = 4;
        RES_T3 = 5;
        RES_T6 = 1;
        RES_T7 = 53;
        RES_U = 14;
        RES_U0 = 5;
        RES_U3 = 6;
        RES_U6 = 2;
        RES_U7 = 54;
        RES_V = 15;
        RES_V0 = 6;
        RES_V3 = 7;
        RES_V6 = 3;
        RES_V7 = 55;
        RES_W = 16;
        RES_W0 = 7;
        RES_W2 = 0;
        RES_W3 = 8;
        RES_W6 = 4;
        RES_W7 = 56;
        RES_X = 17;
        RES_X0 = 8;
        RES_X2 = 1;
        RES_X3 = 9;
        RES_X6 = 5;
        RES_X7 = 57;
        RES_Y = 18;
        RES_Y0 = 9;
        RES_Y2 = 2;
        RES_Y6 = 6;
        RES_Y7 = 58;
        RES_Z = 19;
        RES_Z0 = 10;
        RES_Z2 = 3;
        RES_Z6 = 7;
        RES_Z7 = 59;
        // RES_a0 to RES_g0 hold 20 to 26. This run overlaps the capital zero-suffixed run, so
        // RES_a0 equals RES_F0 (20) and RES_b0 equals RES_G0 (21).
        RES_a0 = 20;
        RES_a1 = 11;
        RES_a3 = 4;
        RES_a4 = 0;
        // RES_a6 = 0 and RES_b6 = 1 open the lower-case six-suffixed run, which climbs by one with
        // no gap through RES_z6 = 25.
        RES_a6 = 0;
        // RES_a7 = 8 starts the longest unbroken run in the block. Each later lower-case
        // seven-suffixed name adds one, up to RES_z7 = 33, and the capital names carry on from
        // RES_A7 = 34 to RES_Z7 = 59.
        RES_a7 = 8;
        // The eight-suffixed names continue the seven-suffixed run: RES_a8 is 60, one more than
        // RES_Z7.
        RES_a8 = 60;
        RES_b0 = 21;
        RES_b1 = 12;
        RES_b3 = 5;
        RES_b4 = 1;
        RES_b5 = 0;
        RES_b6 = 1;
        RES_b7 = 9;
        RES_b8 = 61;
        RES_c0 = 22;
        RES_c1 = 13;
        // RES_c2 to RES_r2 count from 0 to 12. The run breaks at RES_s2.
        RES_c2 = 0;
        RES_c3 = 6;
        RES_c4 = 2;
        RES_c6 = 2;
        RES_c7 = 10;
        // RES_c8 jumps from RES_b8 = 61 to 64, so 62 and 63 have no name in this run. RES_d8 to
        // RES_l8 then hold 65 to 73, and 73 is the largest value of any int field in the class.
        RES_c8 = 64;
        RES_d0 = 23;
        RES_d1 = 14;
        RES_d2 = 1;
        RES_d4 = 3;
        RES_d6 = 3;
        RES_d7 = 11;
        RES_d8 = 65;
        RES_e0 = 24;
        RES_e1 = 15;
        // RES_e3 starts a lower-case three-suffixed run that rises by one to RES_u3 = 16.
        RES_e3 = 0;
        RES_e4 = 4;
        RES_e6 = 4;
        RES_e7 = 12;
        RES_e8 = 66;
        RES_f0 = 25;
        RES_f1 = 16;
        RES_f2 = 0;
        RES_f3 = 1;
        // RES_f4 is 6 and skips 5, coming after RES_e4 = 4 in the run that begins at RES_a4 = 0.
        // RES_g4 to RES_j4 follow at 7 to 10.
        RES_f4 = 6;
        RES_f5 = 0;
        RES_f6 = 5;
        RES_f7 = 13;
        RES_f8 = 67;
        RES_g0 = 26;
        RES_g1 = 17;
        RES_g2 = 1;
        RES_g3 = 2;
        RES_g4 = 7;
        RES_g6 = 6;
        RES_g7 = 14;
        RES_g8 = 68;
        RES_h1 = 18;
        RES_h2 = 2;
        RES_h3 = 3;
        RES_h4 = 8;
        RES_h5 = 0;
        RES_h6 = 7;
        RES_h7 = 15;
        RES_h8 = 69;
        RES_i1 = 19;
        RES_i2 = 3;
        RES_i3 = 4;
        RES_i4 = 9;
        RES_i6 = 8;
        RES_i7 = 16;
        RES_i8 = 70;
        RES_j1 = 20;
        RES_j2 = 4;
        RES_j3 = 5;
        RES_j4 = 10;
        RES_j5 = 0;
        RES_j6 = 9;
        RES_j7 = 17;
        RES_j8 = 71;
        RES_k1 = 21;
        RES_k2 = 5;
        RES_k3 = 6;
        RES_k6 = 10;
        RES_k7 = 18;
        RES_k8 = 72;
        // The bare lower-case names RES_l to RES_t hold 0 to 8 in alphabet order, the same values
        // as RES_l0 to RES_t0.
        RES_l = 0;
        RES_l0 = 0;
        RES_l1 = 22;
        RES_l2 = 6;
        RES_l3 = 7;
        RES_l6 = 11;
        RES_l7 = 19;
        RES_l8 = 73;
        RES_m = 1;
        RES_m0 = 1;
        RES_m1 = 23;
        RES_m2 = 7;
        RES_m3 = 8;
        RES_m6 = 12;
        RES_m7 = 20;
        RES_n = 2;
        RES_n0 = 2;
        RES_n1 = 24;
        RES_n2 = 8;
        RES_n3 = 9;
        RES_n4 = 0;
        RES_n5 = 0;
        RES_n6 = 13;
        RES_n7 = 21;
        // RES_n8 to RES_p8 start again at 0 to 2 instead of following RES_l8 = 73. An eight suffix
        // alone therefore does not show which run a name belongs to, or how large its value is.
        RES_n8 = 0;
        RES_o = 3;
        RES_o0 = 3;
        RES_o1 = 25;
        RES_o2 = 9;
        RES_o3 = 10;
        RES_o4 = 1;
        RES_o5 = 1;
        RES_o6 = 14;
        RES_o7 = 22;
        RES_o8 = 1;
        RES_p = 4;
        RES_p0 = 4;
        RES_p1 = 26;
        RES_p2 = 10;
        RES_p3 = 11;
        RES_p5 = 2;
        RES_p6 = 15;
        RES_p7 = 23;
        RES_p8 = 2;
        RES_q = 5;
        RES_q0 = 5;
        RES_q1 = 27;
        RES_q2 = 11;
        RES_q3 = 12;
        RES_q4 = 0;
        RES_q5 = 3;
        RES_q6 = 16;
        RES_q7 = 24;
        RES_r = 6;
        RES_r0 = 6;
        RES_r1 = 28;
        RES_r2 = 12;
        RES_r3 = 13;
        RES_r4 = 1;
        RES_r5 = 4;
        RES_r6 = 17;
        RES_r7 = 25;
        RES_s = 7;
        RES_s0 = 7;
        RES_s1 = 29;
        // RES_s2 is 15, after RES_r2 = 12, so 13 and 14 are skipped, and RES_t2 is 16. In the
        // three-suffixed run, RES_s3 is 14 and RES_t3 is 15, so at s and t the two-suffixed name
        // is one larger than the three-suffixed one. Before this point it was one smaller, as with
        // RES_r2 = 12 and RES_r3 = 13.
        RES_s2 = 15;
        RES_s3 = 14;
        RES_s5 = 5;
        RES_s6 = 18;
        RES_s7 = 26;
        RES_t = 8;
        RES_t0 = 8;
        RES_t1 = 30;
        RES_t2 = 16;
        RES_t3 = 15;
        RES_t5 = 6;
        RES_t6 = 19;
        RES_t7 = 27;
        RES_u0 = 9;
        RES_u1 = 31;
        RES_u3 = 16;
        RES_u4 = 0;
        RES_u5 = 7;
        RES_u6 = 20;
        RES_u7 = 28;
        RES_v0 = 10;
        RES_v1 = 32;
        RES_v2 = 0;
        // RES_v3 is 19, after RES_u3 = 16, so 17 and 18 have no three-suffixed name. RES_w3 and
        // RES_x3 follow at 20 and 21.
        RES_v3 = 19;
        RES_v4 = 1;
        RES_v5 = 8;
        RES_v6 = 21;
        RES_v7 = 29;
        // RES_w to RES_y start again at 0 to 2 rather than following RES_t = 8. There is no bare
        // RES_u or RES_v field.
        RES_w = 0;
        RES_w0 = 11;
        RES_w1 = 33;
        RES_w3 = 20;
        RES_w4 = 2;
        RES_w5 = 9;
        RES_w6 = 22;
        RES_w7 = 30;
        RES_x = 1;
        RES_x0 = 12;
        RES_x1 = 34;
        RES_x3 = 21;
        RES_x6 = 23;
        RES_x7 = 31;
        RES_y = 2;
        RES_y0 = 13;
        RES_y1 = 35;
        RES_y4 = 0;
        RES_y6 = 24;
        RES_y7 = 32;
        RES_z0 = 14;
        RES_z1 = 36;
        // RES_z3 is 0 and does not continue the run that ends at RES_x3 = 21. RES_z4 and RES_z5,
        // at 1 and 2, likewise belong to short runs.
        RES_z3 = 0;
        RES_z4 = 1;
        RES_z5 = 2;
        RES_z6 = 25;
        RES_z7 = 33;
        // The 29 values of this array are in strictly ascending order, as are the values of every
        // array in this block. Adding an entry anywhere but at the end moves every later entry up
        // by one position. Any small value that was used as a position at or past that point would
        // then pick a different value.
        RES_ARRAY_a = new int[] {
        2130968659, 2130968666, 2130968667, 2130968914, 2130968915, 
        2130968916, 2130968917, 2130968918, 2130968919, 2130968960, 
        2130968987, 2130968988, 2130969022, 2130969147, 2130969155, 
        2130969161, 2130969162, 2130969167, 2130969188, 2130969213, 
        2130969345, 2130969479, 2130969534, 2130969553, 2130969554, 
        2130969686, 2130969690, 2130969835, 2130969849
        };
        // A one-entry array accepts only position 0; any other position throws
        // ArrayIndexOutOfBoundsException. Its single value, 16842931, is also at position 0 of
        // RES_ARRAY_W1, RES_ARRAY_Q2 and RES_ARRAY_U4.
        RES_ARRAY_b = new int[] {
        16842931
        };
        // Its one value, 16843071, is at position 0 of RES_ARRAY_K0 but at position 11 of
        // RES_ARRAY_R1. Where a value sits therefore depends on the array it is read from, not on
        // the value itself.
        RES_ARRAY_c = new int[] {
        16843071
        };
        // An empty array: its length is 0, a loop over it does nothing, and reading any position
        // throws ArrayIndexOutOfBoundsException. RES_ARRAY_z is empty in the same way but is a
        // separate object, so comparing the two with == gives false.
        RES_ARRAY_d = new int[] {
        
        };
        // Every entry here except the third (2130968829) also appears in RES_ARRAY_a, but at
        // positions 0, 1, 13, 26 and 28 there, compared with 0, 1, 3, 4 and 5 here. For example,
        // position 4 is 2130969690 in this array but 2130968915 in RES_ARRAY_a.
        RES_ARRAY_e = new int[] {
        2130968659, 2130968666, 2130968829, 2130969147, 2130969690, 
        2130969849
        };
        RES_ARRAY_f = new int[] {
        2130969053, 2130969195
        };
        // Eight values: one below 17 million, then seven above 2.1 billion. Because every array is
        // sorted ascending, the smaller values always come before the larger ones in any array
        // that mixes them.
        RES_ARRAY_g = new int[] {
        16842994, 2130968734, 2130968737, 2130969333, 2130969334, 
        2130969475, 2130969625, 2130969633
        };
        // These six values, in the same order, are also the whole of RES_ARRAY_T5. The two arrays
        // are separate objects, so Arrays.equals finds them equal while == does not, and writing
        // an element of one leaves the other unchanged.
        RES_ARRAY_h = new int[] {
        16843036, 16843156, 16843157, 16843158, 16843532, 16843533
        };
        // Its second value, 16843161, is the only entry of RES_ARRAY_U5 and the first entry of
        // RES_ARRAY_j. The same value therefore sits at position 1 here and at position 0 in those
        // two arrays.
        RES_ARRAY_i = new int[] {
        16842960, 16843161
        };
        RES_ARRAY_j = new int[] {
        16843161, 16843849, 16843850, 16843851
        };
        // Nine values. 2130969022, at position 3 here, recurs in many arrays in this block,
        // including RES_ARRAY_a at position 12 and RES_ARRAY_Z1 at position 0.
        RES_ARRAY_k = new int[] {
        16842964, 16843919, 16844096, 2130969022, 2130969054, 
        2130969322, 2130969323, 2130969324, 2130969676
        };
        RES_ARRAY_u = new int[] {
        2130969667, 2130969668, 2130969672, 2130969673
        };
        // With three values, only positions 0, 1 and 2 exist; reading position 3 or higher throws
        // ArrayIndexOutOfBoundsException.
        RES_ARRAY_v = new int[] {
        2130969318, 2130969319, 2130969320
        };
        // Empty, like RES_ARRAY_d, with length 0.
        RES_ARRAY_z = new int[] {
        
        };
        RES_ARRAY_A = new int[] {
        16843033, 2130969656, 2130969832, 2130969833
        };
        RES_ARRAY_B = new int[] {
        16843074, 2130969826, 2130969827, 2130969828
        };
        // All seven values are below 17 million, so this array has none of the larger values. The
        // same is true of RES_ARRAY_F2, RES_ARRAY_S2 and RES_ARRAY_I4.
        RES_ARRAY_C = new int[] {
        16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 
        16843667
        };
        // Twenty-two values. The last four values of RES_ARRAY_B6 all appear here as well, but
        // 2130969243 and 2130969326 sit between them in this array. So 2130969124 is at position
        // 16 here and at position 12 in RES_ARRAY_B6.
        RES_ARRAY_D = new int[] {
        16842804, 2130968652, 2130968653, 2130968654, 2130968655, 
        2130968656, 2130969000, 2130969001, 2130969002, 2130969003, 
        2130969005, 2130969006, 2130969007, 2130969008, 2130969026, 
        2130969088, 2130969124, 2130969133, 2130969243, 2130969326, 
        2130969741, 2130969796
        };
        // Two small values come first, then long stretches of consecutive larger values.
        // 2130968591 is missing after 2130968590, and position 15 simply holds the next value
        // present, 2130968592, so positions count entries rather than values. The missing value
        // does appear in RES_ARRAY_J4.
        RES_ARRAY_E = new int[] {
        16842839, 16842926, 2130968578, 2130968579, 2130968580, 
        2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 
        2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 
        2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 
        2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 
        2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 
        2130968607, 2130968608, 2130968609, 2130968610, 2130968616, 
        2130968623, 2130968624, 2130968625, 2130968626, 2130968650, 
        2130968707, 2130968726, 2130968727, 2130968728, 2130968729, 
        2130968730, 2130968739, 2130968740, 2130968775, 2130968786, 
        2130968842, 2130968843, 2130968844, 2130968846, 2130968847, 
        2130968848, 2130968849, 2130968874, 2130968876, 2130968898, 
        2130968929, 2130968978, 2130968983, 2130968984, 2130968990, 
        2130968995, 2130969013, 2130969014, 2130969018, 2130969019, 
        2130969021, 2130969161, 2130969182, 2130969329, 2130969330, 
        2130969331, 2130969332, 2130969335, 2130969336, 2130969337, 
        2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 
        2130969343, 2130969509, 2130969510, 2130969511, 2130969533, 
        2130969535, 2130969561, 2130969563, 2130969564, 2130969565, 
        2130969590, 2130969595, 2130969597, 2130969598, 2130969644, 
        2130969645, 2130969703, 2130969764, 2130969766, 2130969767, 
        2130969768, 2130969770, 2130969771, 2130969772, 2130969773, 
        2130969784, 2130969785, 2130969852, 2130969854, 2130969856, 
        2130969857, 2130969907, 2130969923, 2130969924, 2130969925, 
        2130969926, 2130969927, 2130969928, 2130969929, 2130969930, 
        2130969931, 2130969932
        };
        RES_ARRAY_F = new int[] {
        2130968648, 2130968660, 2130968670, 2130968671, 2130968672, 
        2130968673, 2130968674, 2130968676, 2130968677, 2130968678, 
        2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 
        2130968684, 2130968685, 2130968686, 2130969163, 2130969164, 
        2130969242, 2130969405, 2130969409, 2130969486, 2130969488, 
        2130969905, 2130969906
        };
        RES_ARRAY_h0 = new int[] {
        16843065, 2130969152, 2130969189, 2130969194, 2130969419, 
        2130969616, 2130969618, 2130969865, 2130969868, 2130969875
        };
        RES_ARRAY_i0 = new int[] {
        2130968621, 2130968668, 2130969022, 2130969072, 2130969073, 
        2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 
        2130969156, 2130969414, 2130969478, 2130969501, 2130969503, 
        2130969504, 2130969575
        };
        RES_ARRAY_j0 = new int[] {
        16843072, 2130968904, 2130969207, 2130969602, 2130969610
        };
        // Twenty-four values. The final three (2130969602, 2130969610 and 2130969615) include the
        // pair that makes up the whole of RES_ARRAY_p4.
        RES_ARRAY_k0 = new int[] {
        16843039, 16843040, 16843840, 2130968668, 2130968693, 
        2130968694, 2130968695, 2130968696, 2130968697, 2130968699, 
        2130968700, 2130968701, 2130968702, 2130969141, 2130969352, 
        2130969353, 2130969354, 2130969501, 2130969503, 2130969504, 
        2130969508, 2130969602, 2130969610, 2130969615
        };
        RES_ARRAY_I0 = new int[] {
        2130968630
        };
        RES_ARRAY_J0 = new int[] {
        2130969560, 2130969613
        };
        // Its larger values 2130968920, 2130968921, 2130968923, 2130968924 and 2130968926 sit at
        // positions 8 to 12. RES_ARRAY_x5 also holds 2130968922 and 2130968925, so in that array
        // 2130968923 is at position 3 rather than 10.
        RES_ARRAY_K0 = new int[] {
        16843071, 16843072, 2130968750, 2130968751, 2130968752, 
        2130968754, 2130968755, 2130968756, 2130968920, 2130968921, 
        2130968923, 2130968924, 2130968926
        };
        // These eleven values are consecutive, so position p holds 2130968758 + p. For example,
        // position 4 holds 2130968762 and position 10 holds 2130968768. This arithmetic works only
        // for this array.
        RES_ARRAY_L0 = new int[] {
        2130968758, 2130968759, 2130968760, 2130968761, 2130968762, 
        2130968763, 2130968764, 2130968765, 2130968766, 2130968767, 
        2130968768
        };
        RES_ARRAY_N0 = new int[] {
        16843016, 2130968772, 2130968773, 2130968774
        };
        // Forty-two values: seven below 17 million, then thirty-five larger ones. It shares
        // 2130969602 and 2130969610 with many other arrays.
        RES_ARRAY_O0 = new int[] {
        16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 
        16843237, 2130968778, 2130968779, 2130968783, 2130968784, 
        2130968787, 2130968788, 2130968789, 2130968791, 2130968792, 
        2130968793, 2130968794, 2130968795, 2130968796, 2130968797, 
        2130968802, 2130968803, 2130968804, 2130968806, 2130968822, 
        2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 
        2130968828, 2130969040, 2130969153, 2130969168, 2130969173, 
        2130969577, 2130969602, 2130969610, 2130969621, 2130969786, 
        2130969801
        };
        RES_ARRAY_E1 = new int[] {
        2130968777, 2130968798, 2130968799, 2130968800, 2130969599, 
        2130969634, 2130969636
        };
        RES_ARRAY_F1 = new int[] {
        2130969190, 2130969192, 2130969193
        };
        RES_ARRAY_G1 = new int[] {
        2130968818, 2130968821
        };
        RES_ARRAY_J1 = new int[] {
        2130968819, 2130969383, 2130969600
        };
        RES_ARRAY_N1 = new int[] {
        2130968833, 2130968834, 2130968835, 2130968927, 2130969056, 
        2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 
        2130969062, 2130969063, 2130969071, 2130969135, 2130969408, 
        2130969584, 2130969586, 2130969677, 2130969835, 2130969837, 
        2130969838, 2130969845, 2130969848, 2130969851
        };
        RES_ARRAY_O1 = new int[] {
        2130969256, 2130969257
        };
        RES_ARRAY_P1 = new int[] {
        16843173, 16843551, 16844359, 2130968631, 2130969238
        };
        RES_ARRAY_Q1 = new int[] {
        16843015, 2130968731, 2130968741, 2130968742
        };
        // RES_ARRAY_R1, RES_ARRAY_S1, RES_ARRAY_U1 and RES_ARRAY_O2 share a long run of values
        // that starts at 2130969258, but each leaves out different values inside it. U1 lacks
        // 2130969276 and 2130969299, O2 lacks 2130969292, and this array has all three. Each
        // missing value moves every later entry down by one position.
        RES_ARRAY_R1 = new int[] {
        16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 
        16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 
        16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 
        16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 
        16843702, 16843770, 16843840, 2130968636, 2130968639, 
        2130968688, 2130968689, 2130968690, 2130968770, 2130968909, 
        2130968910, 2130968999, 2130969104, 2130969105, 2130969106, 
        2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 
        2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 
        2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 
        2130969143, 2130969258, 2130969259, 2130969260, 2130969261, 
        2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 
        2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 
        2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 
        2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 
        2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 
        2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 
        2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 
        2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 
        2130969302, 2130969303, 2130969305, 2130969306, 2130969307, 
        2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 
        2130969313, 2130969316, 2130969321, 2130969469, 2130969470, 
        2130969517, 2130969525, 2130969531, 2130969555, 2130969556, 
        2130969557, 2130969878, 2130969880, 2130969882, 2130969912
        };
        // This array has 2130969317 between 2130969316 and 2130969321, which RES_ARRAY_R1 and
        // RES_ARRAY_U1 do not. It also has a longer run of small values at the start than
        // RES_ARRAY_R1, so most shared values sit at different positions in the two arrays.
        RES_ARRAY_S1 = new int[] {
        16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 
        16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 
        16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 
        16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 
        16844092, 2130968688, 2130968689, 2130968690, 2130968770, 
        2130968810, 2130968811, 2130968812, 2130968813, 2130968814, 
        2130968906, 2130968909, 2130968910, 2130969104, 2130969105, 
        2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 
        2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 
        2130969116, 2130969118, 2130969119, 2130969120, 2130969121, 
        2130969122, 2130969143, 2130969250, 2130969258, 2130969259, 
        2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 
        2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 
        2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 
        2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 
        2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 
        2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 
        2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 
        2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 
        2130969300, 2130969301, 2130969302, 2130969303, 2130969305, 
        2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 
        2130969311, 2130969312, 2130969313, 2130969316, 2130969317, 
        2130969321
        };
        RES_ARRAY_T1 = new int[] {
        2130968912, 2130969530
        };
        // Like RES_ARRAY_R1, but it lacks 2130969276 and 2130969299, and it adds 16843189,
        // 16843190, 2130968905 and 2130968977. A position that is valid in both arrays can
        // therefore give different values.
        RES_ARRAY_U1 = new int[] {
        16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 
        16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 
        16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 
        16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 
        16843560, 16843701, 16843702, 16843770, 16843840, 2130968636, 
        2130968639, 2130968688, 2130968689, 2130968690, 2130968770, 
        2130968905, 2130968909, 2130968910, 2130968977, 2130968999, 
        2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 
        2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 
        2130969114, 2130969115, 2130969116, 2130969118, 2130969119, 
        2130969120, 2130969121, 2130969122, 2130969143, 2130969258, 
        2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 
        2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 
        2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 
        2130969274, 2130969275, 2130969277, 2130969278, 2130969279, 
        2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 
        2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 
        2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 
        2130969295, 2130969296, 2130969297, 2130969298, 2130969300, 
        2130969301, 2130969302, 2130969303, 2130969305, 2130969306, 
        2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 
        2130969312, 2130969313, 2130969316, 2130969321, 2130969469, 
        2130969470, 2130969517, 2130969525, 2130969531, 2130969557, 
        2130969880, 2130969882
        };
        RES_ARRAY_V1 = new int[] {
        2130969237, 2130969675
        };
        // Among its entries are 2130969304, 2130969314 and 2130969315. These are exactly the
        // values that RES_ARRAY_R1 and RES_ARRAY_S1 leave out of their run from 2130969303 to
        // 2130969316.
        RES_ARRAY_W1 = new int[] {
        16842931, 2130969253, 2130969254, 2130969255, 2130969304, 
        2130969314, 2130969315
        };
        RES_ARRAY_X1 = new int[] {
        2130968647, 2130968954, 2130968955, 2130968956, 2130968957, 
        2130968958, 2130968959, 2130968961, 2130968962, 2130968963, 
        2130969416
        };
        RES_ARRAY_Y1 = new int[] {
        2130968645, 2130968646, 2130968687, 2130968841, 2130969004, 
        2130969140, 2130969643, 2130969807
        };
        // The single entry 2130969022 is at position 0 here, position 3 in RES_ARRAY_k and
        // position 12 in RES_ARRAY_a. Only position 0 is valid for this array.
        RES_ARRAY_Z1 = new int[] {
        2130969022
        };
        RES_ARRAY_a2 = new int[] {
        2130968832, 2130969022, 2130969064, 2130969065, 2130969153, 
        2130969621, 2130969626
        };
        RES_ARRAY_b2 = new int[] {
        2130968691, 2130968692
        };
        RES_ARRAY_e2 = new int[] {
        16842766, 2130968668, 2130968669, 2130968706, 2130969022, 
        2130969040, 2130969079, 2130969080, 2130969153, 2130969166, 
        2130969407, 2130969551, 2130969577, 2130969602, 2130969610, 
        2130969621, 2130969899
        };
        // This is RES_ARRAY_b2 without its last entry. Position 0 gives 2130968691 in both arrays,
        // but position 1 exists only in RES_ARRAY_b2.
        RES_ARRAY_u2 = new int[] {
        2130968691
        };
        RES_ARRAY_w2 = new int[] {
        2130969224, 2130969327
        };
        // Seven consecutive values from 2130969125 to 2130969131, so position p holds 2130969125 +
        // p.
        RES_ARRAY_x2 = new int[] {
        2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 
        2130969130, 2130969131
        };
        RES_ARRAY_y2 = new int[] {
        16844082, 16844083, 16844095, 16844143, 16844144, 2130969123, 
        2130969132, 2130969133, 2130969134, 2130969888
        };
        RES_ARRAY_z2 = new int[] {
        16843017, 16843264, 2130969137
        };
        RES_ARRAY_D2 = new int[] {
        16842755, 16842960, 16842961
        };
        RES_ARRAY_E2 = new int[] {
        16842755, 16842961
        };
        RES_ARRAY_F2 = new int[] {
        16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 
        16843265, 16843275, 16844048, 16844049, 16844050, 16844051
        };
        RES_ARRAY_G2 = new int[] {
        16843173, 16844052
        };
        RES_ARRAY_H2 = new int[] {
        2130968633, 2130968703, 2130968725, 2130968928, 2130968949, 
        2130969183, 2130969184, 2130969185, 2130969186, 2130969499, 
        2130969579, 2130969580, 2130969581, 2130969914
        };
        RES_ARRAY_I2 = new int[] {
        2130969352, 2130969353, 2130969354, 2130969501, 2130969503, 
        2130969504, 2130969506, 2130969508
        };
        RES_ARRAY_J2 = new int[] {
        16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 
        16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 
        2130968953, 2130969139, 2130969469, 2130969471, 2130969878, 
        2130969880, 2130969882
        };
        RES_ARRAY_K2 = new int[] {
        16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 
        16843559, 16843560, 16843770, 16843840, 2130968953, 2130969139, 
        2130969469, 2130969471, 2130969880, 2130969882, 2130969916, 
        2130969917, 2130969918, 2130969919, 2130969920
        };
        RES_ARRAY_L2 = new int[] {
        2130968953, 2130968999, 2130969139, 2130969235, 2130969471, 
        2130969517, 2130969519, 2130969520, 2130969521, 2130969522, 
        2130969637, 2130969880
        };
        // This array and RES_ARRAY_K2 agree at positions 0 to 15. From position 16 they differ by
        // one: position 16 is 2130969915 here and 2130969916 there, and 2130969920 appears only in
        // RES_ARRAY_K2. Both have 21 entries.
        RES_ARRAY_M2 = new int[] {
        16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 
        16843559, 16843560, 16843770, 16843840, 2130968953, 2130969139, 
        2130969469, 2130969471, 2130969880, 2130969882, 2130969915, 
        2130969916, 2130969917, 2130969918, 2130969919
        };
        RES_ARRAY_N2 = new int[] {
        2130969139, 2130969471, 2130969472, 2130969473, 2130969489, 
        2130969491, 2130969492, 2130969885, 2130969886, 2130969887, 
        2130969909, 2130969910, 2130969911
        };
        // It lacks 2130969292, which RES_ARRAY_R1 and RES_ARRAY_S1 hold. Everything after that
        // point therefore sits one position lower than it would if the value were present.
        RES_ARRAY_O2 = new int[] {
        16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 
        16843002, 16843701, 16843702, 2130968688, 2130968689, 2130968690, 
        2130968770, 2130968909, 2130968910, 2130969143, 2130969258, 
        2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 
        2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 
        2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 
        2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 
        2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 
        2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 
        2130969289, 2130969290, 2130969291, 2130969293, 2130969294, 
        2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 
        2130969300, 2130969301, 2130969302, 2130969303, 2130969305, 
        2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 
        2130969311, 2130969312, 2130969313, 2130969316, 2130969321, 
        2130969406, 2130969411, 2130969418, 2130969422
        };
        RES_ARRAY_P2 = new int[] {
        16842927, 16842948, 16843046, 16843047, 16843048, 2130968988, 
        2130968993, 2130969412, 2130969619
        };
        RES_ARRAY_Q2 = new int[] {
        16842931, 16842996, 16842997, 16843137
        };
        RES_ARRAY_R2 = new int[] {
        2130969187, 2130969191, 2130969874
        };
        RES_ARRAY_S2 = new int[] {
        16843436, 16843437
        };
        RES_ARRAY_T2 = new int[] {
        2130968661, 2130968662, 2130968663, 2130968664, 2130968668
        };
        RES_ARRAY_U2 = new int[] {
        2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 
        2130969360
        };
        RES_ARRAY_V2 = new int[] {
        16843296, 16843916, 2130969012, 2130969629, 2130969630, 
        2130969631, 2130969632
        };
        // Its first five values include 16843191 to 16843194, which are also the first four values
        // of RES_ARRAY_N3. In that array they sit at positions 0 to 3, while here they sit at
        // positions 1 to 4.
        RES_ARRAY_d3 = new int[] {
        16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 
        2130968668, 2130968669, 2130968937, 2130969022, 2130969167, 
        2130969169, 2130969170, 2130969171, 2130969174, 2130969176, 
        2130969577, 2130969602, 2130969610, 2130969678, 2130969679, 
        2130969850
        };
        RES_ARRAY_y3 = new int[] {
        16842766, 2130968776, 2130969599, 2130969636
        };
        RES_ARRAY_D3 = new int[] {
        16843277, 2130968668, 2130968964, 2130968965, 2130968966, 
        2130968967, 2130969485, 2130969562, 2130969933, 2130969934, 
        2130969935
        };
        RES_ARRAY_N3 = new int[] {
        16843191, 16843192, 16843193, 16843194, 2130969205, 2130969217, 
        2130969218, 2130969225, 2130969226, 2130969232
        };
        RES_ARRAY_Y3 = new int[] {
        16843237, 2130968753, 2130968778, 2130968780, 2130968781, 
        2130968782, 2130968783, 2130969577, 2130969602, 2130969610, 
        2130969669, 2130969678, 2130969679
        };
        RES_ARRAY_Z3 = new int[] {
        16843015, 2130968731, 2130968733, 2130968735, 2130968736, 
        2130968741, 2130968769, 2130968785, 2130969043, 2130969050, 
        2130969901
        };
        RES_ARRAY_k4 = new int[] {
        2130969670, 2130969671
        };
        RES_ARRAY_l4 = new int[] {
        2130968989, 2130968991, 2130968992, 2130968994, 2130969244
        };
        RES_ARRAY_m4 = new int[] {
        2130968741, 2130969901
        };
        // Holds only 2130969602 and 2130969610. This pair also appears in RES_ARRAY_k0,
        // RES_ARRAY_T4, RES_ARRAY_x5, RES_ARRAY_G5, RES_ARRAY_R6 and others, always next to each
        // other at the top end of the values they hold.
        RES_ARRAY_p4 = new int[] {
        2130969602, 2130969610
        };
        RES_ARRAY_s4 = new int[] {
        2130969811, 2130969812, 2130969813, 2130969814, 2130969869, 
        2130969870, 2130969871
        };
        RES_ARRAY_t4 = new int[] {
        16843958, 16844159, 2130969326
        };
        // This array and RES_ARRAY_t4 differ only at position 0: 16842804 here and 16843958 there.
        // Positions 1 and 2 give the same values in both.
        RES_ARRAY_x4 = new int[] {
        16842804, 16844159, 2130969326
        };
        RES_ARRAY_B4 = new int[] {
        2130968668, 2130968820, 2130969236
        };
        RES_ARRAY_C4 = new int[] {
        2130969346, 2130969348, 2130969478, 2130969687, 2130969836
        };
        // All six values also appear in RES_ARRAY_J4. There, extra entries come between them, so
        // 16843230 is at position 3 here and at position 5 in RES_ARRAY_J4.
        RES_ARRAY_I4 = new int[] {
        16842766, 16842960, 16843156, 16843230, 16843231, 16843232
        };
        RES_ARRAY_J4 = new int[] {
        16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 
        16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 
        16843375, 2130968591, 2130968611, 2130968613, 2130968632, 
        2130968913, 2130969174, 2130969176, 2130969487, 2130969617, 
        2130969859
        };
        RES_ARRAY_K4 = new int[] {
        16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 
        16843057, 2130969550, 2130969680
        };
        RES_ARRAY_L4 = new int[] {
        2130969423, 2130969424, 2130969425, 2130969426, 2130969427, 
        2130969428
        };
        RES_ARRAY_M4 = new int[] {
        2130968636, 2130968639, 2130968999, 2130969468, 2130969470, 
        2130969517, 2130969555, 2130969556, 2130969557, 2130969880
        };
        RES_ARRAY_N4 = new int[] {
        2130969490, 2130969493
        };
        RES_ARRAY_O4 = new int[] {
        2130968643, 2130968950, 2130969250, 2130969429, 2130969469, 
        2130969622
        };
        RES_ARRAY_P4 = new int[] {
        2130968968, 2130969251
        };
        RES_ARRAY_Q4 = new int[] {
        2130969738, 2130969739, 2130969740
        };
        RES_ARRAY_R4 = new int[] {
        16843093, 16843097, 16843173, 2130969351, 2130969602
        };
        RES_ARRAY_S4 = new int[] {
        2130968614, 2130968668, 2130969022, 2130969203, 2130969204, 
        2130969209, 2130969210, 2130969214, 2130969215, 2130969216, 
        2130969229, 2130969230, 2130969231, 2130969232, 2130969241, 
        2130969413
        };
        RES_ARRAY_T4 = new int[] {
        2130969146, 2130969212, 2130969415, 2130969501, 2130969506, 
        2130969508, 2130969602, 2130969610
        };
        RES_ARRAY_U4 = new int[] {
        16842931, 16842964, 16842973, 16843039, 2130968709, 2130968991, 
        2130968992, 2130969010, 2130969022, 2130969146, 2130969204, 
        2130969206, 2130969208, 2130969209, 2130969210, 2130969211, 
        2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 
        2130969221, 2130969222, 2130969223, 2130969228, 2130969230, 
        2130969232, 2130969233, 2130969413, 2130969602, 2130969610, 
        2130969681, 2130969682, 2130969683, 2130969684, 2130969860
        };
        RES_ARRAY_V4 = new int[] {
        2130968817, 2130969737
        };
        RES_ARRAY_W4 = new int[] {
        2130968649, 2130968996, 2130968997, 2130968998, 2130969325, 
        2130969402, 2130969410, 2130969474, 2130969483, 2130969495, 
        2130969578, 2130969651, 2130969652, 2130969653, 2130969654, 
        2130969655, 2130969861, 2130969862, 2130969863
        };
        RES_ARRAY_X4 = new int[] {
        16843126, 16843465, 2130969498
        };
        RES_ARRAY_Y4 = new int[] {
        2130969666
        };
        RES_ARRAY_Z4 = new int[] {
        16842972, 16843551, 2130969292, 2130969469, 2130969912
        };
        // Its only value, 2130969383, is at position 1 of RES_ARRAY_J1.
        RES_ARRAY_a5 = new int[] {
        2130969383
        };
        RES_ARRAY_c5 = new int[] {
        2130969420, 2130969904
        };
        RES_ARRAY_d5 = new int[] {
        2130969500, 2130969507
        };
        RES_ARRAY_e5 = new int[] {
        16842948, 16842987, 16842993, 2130969081, 2130969082, 2130969083, 
        2130969084, 2130969085, 2130969252, 2130969576, 2130969642, 
        2130969657
        };
        RES_ARRAY_g5 = new int[] {
        2130969197
        };
        RES_ARRAY_i5 = new int[] {
        2130968698
        };
        RES_ARRAY_k5 = new int[] {
        16842804, 16843087, 16843088, 2130968668, 2130968969, 2130968971, 
        2130969022, 2130969136, 2130969154, 2130969478, 2130969678, 
        2130969679, 2130969834
        };
        RES_ARRAY_l5 = new int[] {
        16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 
        16843364, 2130968637, 2130968638, 2130968651, 2130968658, 
        2130968668, 2130968822, 2130968903, 2130968970, 2130969142, 
        2130969146, 2130969154, 2130969177, 2130969249, 2130969558, 
        2130969559, 2130969587, 2130969588, 2130969589, 2130969685, 
        2130969694, 2130969900, 2130969913
        };
        // Consecutive from 2130968932 to 2130968936, then 2130968937 is skipped. So position 5
        // holds 2130968938 rather than 2130968937, and from there position p holds 2130968933 + p.
        // The skipped value appears in RES_ARRAY_d3.
        RES_ARRAY_m5 = new int[] {
        2130968932, 2130968933, 2130968934, 2130968935, 2130968936, 
        2130968938, 2130968939, 2130968940, 2130968941, 2130968942
        };
        // Its first seven values run consecutively from 2130968920 to 2130968926, followed by
        // 2130969602, 2130969610, 2130969678 and 2130969679.
        RES_ARRAY_x5 = new int[] {
        2130968920, 2130968921, 2130968922, 2130968923, 2130968924, 
        2130968925, 2130968926, 2130969602, 2130969610, 2130969678, 
        2130969679
        };
        RES_ARRAY_y5 = new int[] {
        16843039, 16843040, 16843840, 2130968668, 2130968693, 
        2130968931, 2130969602, 2130969610
        };
        RES_ARRAY_E5 = new int[] {
        16842766, 16842788, 16843078, 16843486, 16843487, 2130969144, 
        2130969145, 2130969239, 2130969240, 2130969421, 2130969808, 
        2130969809, 2130969810, 2130969815, 2130969816, 2130969817, 
        2130969821, 2130969822, 2130969823, 2130969824, 2130969825, 
        2130969829, 2130969830, 2130969831, 2130969865, 2130969866, 
        2130969867, 2130969872, 2130969873, 2130969874
        };
        RES_ARRAY_F5 = new int[] {
        2130969639, 2130969640, 2130969641
        };
        RES_ARRAY_G5 = new int[] {
        16843039, 2130968612, 2130968640, 2130968665, 2130968668, 
        2130968669, 2130969022, 2130969403, 2130969602, 2130969610
        };
        RES_ARRAY_R5 = new int[] {
        16842930, 16843126, 16843131, 16843362, 2130969534
        };
        RES_ARRAY_S5 = new int[] {
        16842960, 2130968911
        };
        RES_ARRAY_T5 = new int[] {
        16843036, 16843156, 16843157, 16843158, 16843532, 16843533
        };
        RES_ARRAY_U5 = new int[] {
        16843161
        };
        RES_ARRAY_V5 = new int[] {
        2130968972
        };
        RES_ARRAY_W5 = new int[] {
        16843044, 16843045, 16843074, 2130969624, 2130969650, 2130969699, 
        2130969700, 2130969704, 2130969818, 2130969819, 2130969820, 
        2130969864, 2130969876, 2130969877
        };
        // Its single value, 2130969901, is also the last entry of RES_ARRAY_m4 and of
        // RES_ARRAY_Z3.
        RES_ARRAY_X5 = new int[] {
        2130969901
        };
        RES_ARRAY_Y5 = new int[] {
        16842754, 16842994, 16843087
        };
        // Twenty-seven values that are nearly consecutive, but 2130969720, 2130969730 and
        // 2130969733 are missing. So position 12 holds 2130969719, position 13 holds 2130969721,
        // and from position 13 on a value cannot be worked out as 2130969707 + p.
        RES_ARRAY_Z5 = new int[] {
        2130969707, 2130969708, 2130969709, 2130969710, 2130969711, 
        2130969712, 2130969713, 2130969714, 2130969715, 2130969716, 
        2130969717, 2130969718, 2130969719, 2130969721, 2130969722, 
        2130969723, 2130969724, 2130969725, 2130969726, 2130969727, 
        2130969728, 2130969729, 2130969731, 2130969732, 2130969734, 
        2130969735, 2130969736
        };
        // Twelve small values, then four larger ones, all of which also appear in RES_ARRAY_D.
        RES_ARRAY_B6 = new int[] {
        16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 
        16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 
        2130969124, 2130969133, 2130969741, 2130969796
        };
        RES_ARRAY_P6 = new int[] {
        2130969791
        };
        RES_ARRAY_R6 = new int[] {
        16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 
        16843098, 2130968714, 2130968715, 2130968716, 2130968717, 
        2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 
        2130968723, 2130968724, 2130968943, 2130968944, 2130968945, 
        2130968946, 2130968947, 2130968948, 2130968951, 2130968952, 
        2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 
        2130969035, 2130969036, 2130969037, 2130969044, 2130969045, 
        2130969046, 2130969047, 2130969048, 2130969049, 2130969051, 
        2130969052, 2130969055, 2130969148, 2130969149, 2130969150, 
        2130969151, 2130969157, 2130969158, 2130969159, 2130969160, 
        2130969512, 2130969513, 2130969514, 2130969515, 2130969516, 
        2130969527, 2130969528, 2130969529, 2130969547, 2130969548, 
        2130969549, 2130969602, 2130969610, 2130969659, 2130969660, 
        2130969661, 2130969662, 2130969663, 2130969664, 2130969665, 
        2130969691, 2130969692, 2130969693
        };
        RES_ARRAY_m8 = new int[] {
        16842804, 2130969038, 2130969039
        };
        RES_ARRAY_q8 = new int[] {
        16842927, 16843072, 2130968732, 2130968830, 2130968831, 
        2130968914, 2130968915, 2130968916, 2130968917, 2130968918, 
        2130968919, 2130969345, 2130969347, 2130969404, 2130969413, 
        2130969476, 2130969477, 2130969534, 2130969686, 2130969688, 
        2130969689, 2130969835, 2130969839, 2130969840, 2130969841, 
        2130969842, 2130969843, 2130969844, 2130969846, 2130969847
        };
        RES_ARRAY_r8 = new int[] {
        16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 
        16843087, 2130968668, 2130969620
        };
        // The first eleven entries are the same as positions 1 to 11 of RES_ARRAY_J2. The last
        // entry, 2130969878, is at position 16 of that array, so each shared value sits one or
        // more positions lower here.
        RES_ARRAY_s8 = new int[] {
        16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 
        16843558, 16843559, 16843560, 16843770, 16843840, 2130969878
        };
        RES_ARRAY_t8 = new int[] {
        16842960, 2130968657, 2130968907, 2130968908, 2130969016, 
        2130969251, 2130969466, 2130969517, 2130969658, 2130969879, 
        2130969881
        };
        RES_ARRAY_u8 = new int[] {
        2130968911, 2130969571, 2130969572, 2130969573, 2130969574
        };
        RES_ARRAY_v8 = new int[] {
        16842752, 16842970, 2130969502, 2130969505, 2130969806
        };
        RES_ARRAY_w8 = new int[] {
        16842964, 2130968668, 2130968669
        };
        // Its one value, 16842948, is also at position 0 of RES_ARRAY_R1, RES_ARRAY_S1,
        // RES_ARRAY_U1, RES_ARRAY_O2 and RES_ARRAY_e5, and at position 1 of RES_ARRAY_P2.
        RES_ARRAY_x8 = new int[] {
        16842948
        };
        // This is the last assignment in the static block. 16842994 is at position 1 here, at
        // position 0 of RES_ARRAY_g and at position 1 of RES_ARRAY_Y5.
        RES_ARRAY_y8 = new int[] {
        16842960, 16842994, 16842995
        };
    }
}
