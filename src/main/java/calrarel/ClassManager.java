package calrarel;

import unnamed.HandlerUI;
import unnamed.a;
import unnamed.aa;
import unnamed.ab;
import unnamed.ac;
import unnamed.ad;
import unnamed.ae;
import unnamed.af;
import unnamed.ag;
import unnamed.ah;
import unnamed.ai;
import unnamed.al;
import unnamed.am;
import unnamed.ap;
import unnamed.aq;
import unnamed.ar;
import unnamed.at;
import unnamed.au;
import unnamed.av;
import unnamed.aw;
import unnamed.ax;
import unnamed.ay;
import unnamed.az;
import unnamed.b;
import unnamed.ba;
import unnamed.bb;
import unnamed.bd;
import unnamed.be;
import unnamed.bg;
import unnamed.bh;
import unnamed.bi;
import unnamed.bk;
import unnamed.bm;
import unnamed.bo;
import unnamed.bp;
import unnamed.bq;
import unnamed.br;
import unnamed.bs;
import unnamed.bu;
import unnamed.bv;
import unnamed.bw;
import unnamed.bx;
import unnamed.bz;
import unnamed.c;
import unnamed.ca;
import unnamed.cc;
import unnamed.ce;
import unnamed.cf;
import unnamed.cg;
import unnamed.ch;
import unnamed.ci;
import unnamed.ck;
import unnamed.cl;
import unnamed.cm;
import unnamed.cp;
import unnamed.cr;
import unnamed.ct;
import unnamed.cu;
import unnamed.cv;
import unnamed.cw;
import unnamed.cx;
import unnamed.cy;
import unnamed.cz;
import unnamed.da;
import unnamed.dd;
import unnamed.de;
import unnamed.df;
import unnamed.dg;
import unnamed.dh;
import unnamed.di;
import unnamed.e;
import unnamed.g;
import unnamed.h;
import unnamed.i;
import unnamed.k;
import unnamed.l;
import unnamed.n;
import unnamed.p;
import unnamed.q;
import unnamed.r;
import unnamed.pinger;
import unnamed.t;
import unnamed.u;
import unnamed.v;
import unnamed.w;
import unnamed.x;
import unnamed.y;
import unnamed.z;

public abstract class ClassManager {
	
	public static void reinitClass(String className) {
		if (className.equals("com.ralnerex.messenger.a")) {
			com.ralnerex.messenger.a.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.aa")) {
			com.ralnerex.messenger.aa.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.ab")) {
			com.ralnerex.messenger.ab.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.ac")) {
			com.ralnerex.messenger.ac.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.AppMIDlet")) {
			com.ralnerex.messenger.AppMIDlet.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.i")) {
			com.ralnerex.messenger.i.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.j")) {
			com.ralnerex.messenger.j.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.k")) {
			com.ralnerex.messenger.k.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.m")) {
			com.ralnerex.messenger.m.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.o")) {
			com.ralnerex.messenger.o.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.p")) {
			com.ralnerex.messenger.p.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.q")) {
			com.ralnerex.messenger.q.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.r")) {
			com.ralnerex.messenger.r.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.v")) {
			com.ralnerex.messenger.v.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.w")) {
			com.ralnerex.messenger.w.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.x")) {
			com.ralnerex.messenger.x.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.y")) {
			com.ralnerex.messenger.y.staticClinitSuperClone();
		} else 
		if (className.equals("com.ralnerex.messenger.z")) {
			com.ralnerex.messenger.z.staticClinitSuperClone();
		} else 
		if (className.equals("a")) {
			a.staticClinitSuperClone();
		} else 
		if (className.equals("aa")) {
			aa.staticClinitSuperClone();
		} else 
		if (className.equals("ab")) {
			ab.staticClinitSuperClone();
		} else 
		if (className.equals("ac")) {
			ac.staticClinitSuperClone();
		} else 
		if (className.equals("ad")) {
			ad.staticClinitSuperClone();
		} else 
		if (className.equals("ae")) {
			ae.staticClinitSuperClone();
		} else 
		if (className.equals("af")) {
			af.staticClinitSuperClone();
		} else 
		if (className.equals("ag")) {
			ag.staticClinitSuperClone();
		} else 
		if (className.equals("ah")) {
			ah.staticClinitSuperClone();
		} else 
		if (className.equals("ai")) {
			ai.staticClinitSuperClone();
		} else 
		if (className.equals("al")) {
			al.staticClinitSuperClone();
		} else 
		if (className.equals("am")) {
			am.staticClinitSuperClone();
		} else 
		if (className.equals("ap")) {
			ap.staticClinitSuperClone();
		} else 
		if (className.equals("aq")) {
			aq.staticClinitSuperClone();
		} else 
		if (className.equals("ar")) {
			ar.staticClinitSuperClone();
		} else 
		if (className.equals("at")) {
			at.staticClinitSuperClone();
		} else 
		if (className.equals("au")) {
			au.staticClinitSuperClone();
		} else 
		if (className.equals("av")) {
			av.staticClinitSuperClone();
		} else 
		if (className.equals("aw")) {
			aw.staticClinitSuperClone();
		} else 
		if (className.equals("ax")) {
			ax.staticClinitSuperClone();
		} else 
		if (className.equals("ay")) {
			ay.staticClinitSuperClone();
		} else 
		if (className.equals("az")) {
			az.staticClinitSuperClone();
		} else 
		if (className.equals("b")) {
			b.staticClinitSuperClone();
		} else 
		if (className.equals("ba")) {
			ba.staticClinitSuperClone();
		} else 
		if (className.equals("bb")) {
			bb.staticClinitSuperClone();
		} else 
		if (className.equals("bd")) {
			bd.staticClinitSuperClone();
		} else 
		if (className.equals("be")) {
			be.staticClinitSuperClone();
		} else 
		if (className.equals("bg")) {
			bg.staticClinitSuperClone();
		} else 
		if (className.equals("bh")) {
			bh.staticClinitSuperClone();
		} else 
		if (className.equals("bi")) {
			bi.staticClinitSuperClone();
		} else 
		if (className.equals("bk")) {
			bk.staticClinitSuperClone();
		} else 
		if (className.equals("bm")) {
			bm.staticClinitSuperClone();
		} else 
		if (className.equals("bo")) {
			bo.staticClinitSuperClone();
		} else 
		if (className.equals("bp")) {
			bp.staticClinitSuperClone();
		} else 
		if (className.equals("bq")) {
			bq.staticClinitSuperClone();
		} else 
		if (className.equals("br")) {
			br.staticClinitSuperClone();
		} else 
		if (className.equals("bs")) {
			bs.staticClinitSuperClone();
		} else 
		if (className.equals("bu")) {
			bu.staticClinitSuperClone();
		} else 
		if (className.equals("bv")) {
			bv.staticClinitSuperClone();
		} else 
		if (className.equals("bw")) {
			bw.staticClinitSuperClone();
		} else 
		if (className.equals("bx")) {
			bx.staticClinitSuperClone();
		} else 
		if (className.equals("bz")) {
			bz.staticClinitSuperClone();
		} else 
		if (className.equals("c")) {
			c.staticClinitSuperClone();
		} else 
		if (className.equals("ca")) {
			ca.staticClinitSuperClone();
		} else 
		if (className.equals("cc")) {
			cc.staticClinitSuperClone();
		} else 
		if (className.equals("ce")) {
			ce.staticClinitSuperClone();
		} else 
		if (className.equals("cf")) {
			cf.staticClinitSuperClone();
		} else 
		if (className.equals("cg")) {
			cg.staticClinitSuperClone();
		} else 
		if (className.equals("ch")) {
			ch.staticClinitSuperClone();
		} else 
		if (className.equals("ci")) {
			ci.staticClinitSuperClone();
		} else 
		if (className.equals("ck")) {
			ck.staticClinitSuperClone();
		} else 
		if (className.equals("cl")) {
			cl.staticClinitSuperClone();
		} else 
		if (className.equals("cm")) {
			cm.staticClinitSuperClone();
		} else 
		if (className.equals("cp")) {
			cp.staticClinitSuperClone();
		} else 
		if (className.equals("cr")) {
			cr.staticClinitSuperClone();
		} else 
		if (className.equals("ct")) {
			ct.staticClinitSuperClone();
		} else 
		if (className.equals("cu")) {
			cu.staticClinitSuperClone();
		} else 
		if (className.equals("cv")) {
			cv.staticClinitSuperClone();
		} else 
		if (className.equals("cw")) {
			cw.staticClinitSuperClone();
		} else 
		if (className.equals("cx")) {
			cx.staticClinitSuperClone();
		} else 
		if (className.equals("cy")) {
			cy.staticClinitSuperClone();
		} else 
		if (className.equals("cz")) {
			cz.staticClinitSuperClone();
		} else 
		if (className.equals("da")) {
			da.staticClinitSuperClone();
		} else 
		if (className.equals("dd")) {
			dd.staticClinitSuperClone();
		} else 
		if (className.equals("de")) {
			de.staticClinitSuperClone();
		} else 
		if (className.equals("df")) {
			df.staticClinitSuperClone();
		} else 
		if (className.equals("dg")) {
			dg.staticClinitSuperClone();
		} else 
		if (className.equals("dh")) {
			dh.staticClinitSuperClone();
		} else 
		if (className.equals("di")) {
			di.staticClinitSuperClone();
		} else 
		if (className.equals("e")) {
			e.staticClinitSuperClone();
		} else 
		if (className.equals("g")) {
			g.staticClinitSuperClone();
		} else 
		if (className.equals("h")) {
			h.staticClinitSuperClone();
		} else 
		if (className.equals("HandlerUI")) {
			HandlerUI.staticClinitSuperClone();
		} else 
		if (className.equals("i")) {
			i.staticClinitSuperClone();
		} else 
		if (className.equals("k")) {
			k.staticClinitSuperClone();
		} else 
		if (className.equals("l")) {
			l.staticClinitSuperClone();
		} else 
		if (className.equals("n")) {
			n.staticClinitSuperClone();
		} else 
		if (className.equals("p")) {
			p.staticClinitSuperClone();
		} else 
		if (className.equals("q")) {
			q.staticClinitSuperClone();
		} else 
		if (className.equals("r")) {
			r.staticClinitSuperClone();
		} else 
		if (className.equals("t")) {
			t.staticClinitSuperClone();
		} else 
		if (className.equals("u")) {
			u.staticClinitSuperClone();
		} else 
		if (className.equals("v")) {
			v.staticClinitSuperClone();
		} else 
		if (className.equals("w")) {
			w.staticClinitSuperClone();
		} else 
		if (className.equals("x")) {
			x.staticClinitSuperClone();
		} else 
		if (className.equals("y")) {
			y.staticClinitSuperClone();
		} else 
		if (className.equals("z")) {
			z.staticClinitSuperClone();
		} else 
		if (className.equals("pinger")) {
			pinger.staticClinitSuperClone();
		}
	}

	public static void cleanClass(String className) {
		if (className.equals("com.ralnerex.messenger.a")) {
			com.ralnerex.messenger.a.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.aa")) {
			com.ralnerex.messenger.aa.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.ab")) {
			com.ralnerex.messenger.ab.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.ac")) {
			com.ralnerex.messenger.ac.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.AppMIDlet")) {
			com.ralnerex.messenger.AppMIDlet.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.i")) {
			com.ralnerex.messenger.i.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.j")) {
			com.ralnerex.messenger.j.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.k")) {
			com.ralnerex.messenger.k.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.m")) {
			com.ralnerex.messenger.m.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.o")) {
			com.ralnerex.messenger.o.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.p")) {
			com.ralnerex.messenger.p.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.q")) {
			com.ralnerex.messenger.q.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.r")) {
			com.ralnerex.messenger.r.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.v")) {
			com.ralnerex.messenger.v.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.w")) {
			com.ralnerex.messenger.w.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.x")) {
			com.ralnerex.messenger.x.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.y")) {
			com.ralnerex.messenger.y.staticSuperCleaningRoutine();
		} else 
		if (className.equals("com.ralnerex.messenger.z")) {
			com.ralnerex.messenger.z.staticSuperCleaningRoutine();
		} else 
		if (className.equals("a")) {
			a.staticSuperCleaningRoutine();
		} else 
		if (className.equals("aa")) {
			aa.staticSuperCleaningRoutine();
		} else 
		if (className.equals("ab")) {
			ab.staticSuperCleaningRoutine();
		} else 
		if (className.equals("ac")) {
			ac.staticSuperCleaningRoutine();
		} else 
		if (className.equals("ad")) {
			ad.staticSuperCleaningRoutine();
		} else 
		if (className.equals("ae")) {
			ae.staticSuperCleaningRoutine();
		} else 
		if (className.equals("af")) {
			af.staticSuperCleaningRoutine();
		} else 
		if (className.equals("ag")) {
			ag.staticSuperCleaningRoutine();
		} else 
		if (className.equals("ah")) {
			ah.staticSuperCleaningRoutine();
		} else 
		if (className.equals("ai")) {
			ai.staticSuperCleaningRoutine();
		} else 
		if (className.equals("al")) {
			al.staticSuperCleaningRoutine();
		} else 
		if (className.equals("am")) {
			am.staticSuperCleaningRoutine();
		} else 
		if (className.equals("ap")) {
			ap.staticSuperCleaningRoutine();
		} else 
		if (className.equals("aq")) {
			aq.staticSuperCleaningRoutine();
		} else 
		if (className.equals("ar")) {
			ar.staticSuperCleaningRoutine();
		} else 
		if (className.equals("at")) {
			at.staticSuperCleaningRoutine();
		} else 
		if (className.equals("au")) {
			au.staticSuperCleaningRoutine();
		} else 
		if (className.equals("av")) {
			av.staticSuperCleaningRoutine();
		} else 
		if (className.equals("aw")) {
			aw.staticSuperCleaningRoutine();
		} else 
		if (className.equals("ax")) {
			ax.staticSuperCleaningRoutine();
		} else 
		if (className.equals("ay")) {
			ay.staticSuperCleaningRoutine();
		} else 
		if (className.equals("az")) {
			az.staticSuperCleaningRoutine();
		} else 
		if (className.equals("b")) {
			b.staticSuperCleaningRoutine();
		} else 
		if (className.equals("ba")) {
			ba.staticSuperCleaningRoutine();
		} else 
		if (className.equals("bb")) {
			bb.staticSuperCleaningRoutine();
		} else 
		if (className.equals("bd")) {
			bd.staticSuperCleaningRoutine();
		} else 
		if (className.equals("be")) {
			be.staticSuperCleaningRoutine();
		} else 
		if (className.equals("bg")) {
			bg.staticSuperCleaningRoutine();
		} else 
		if (className.equals("bh")) {
			bh.staticSuperCleaningRoutine();
		} else 
		if (className.equals("bi")) {
			bi.staticSuperCleaningRoutine();
		} else 
		if (className.equals("bk")) {
			bk.staticSuperCleaningRoutine();
		} else 
		if (className.equals("bm")) {
			bm.staticSuperCleaningRoutine();
		} else 
		if (className.equals("bo")) {
			bo.staticSuperCleaningRoutine();
		} else 
		if (className.equals("bp")) {
			bp.staticSuperCleaningRoutine();
		} else 
		if (className.equals("bq")) {
			bq.staticSuperCleaningRoutine();
		} else 
		if (className.equals("br")) {
			br.staticSuperCleaningRoutine();
		} else 
		if (className.equals("bs")) {
			bs.staticSuperCleaningRoutine();
		} else 
		if (className.equals("bu")) {
			bu.staticSuperCleaningRoutine();
		} else 
		if (className.equals("bv")) {
			bv.staticSuperCleaningRoutine();
		} else 
		if (className.equals("bw")) {
			bw.staticSuperCleaningRoutine();
		} else 
		if (className.equals("bx")) {
			bx.staticSuperCleaningRoutine();
		} else 
		if (className.equals("bz")) {
			bz.staticSuperCleaningRoutine();
		} else 
		if (className.equals("c")) {
			c.staticSuperCleaningRoutine();
		} else 
		if (className.equals("ca")) {
			ca.staticSuperCleaningRoutine();
		} else 
		if (className.equals("cc")) {
			cc.staticSuperCleaningRoutine();
		} else 
		if (className.equals("ce")) {
			ce.staticSuperCleaningRoutine();
		} else 
		if (className.equals("cf")) {
			cf.staticSuperCleaningRoutine();
		} else 
		if (className.equals("cg")) {
			cg.staticSuperCleaningRoutine();
		} else 
		if (className.equals("ch")) {
			ch.staticSuperCleaningRoutine();
		} else 
		if (className.equals("ci")) {
			ci.staticSuperCleaningRoutine();
		} else 
		if (className.equals("ck")) {
			ck.staticSuperCleaningRoutine();
		} else 
		if (className.equals("cl")) {
			cl.staticSuperCleaningRoutine();
		} else 
		if (className.equals("cm")) {
			cm.staticSuperCleaningRoutine();
		} else 
		if (className.equals("cp")) {
			cp.staticSuperCleaningRoutine();
		} else 
		if (className.equals("cr")) {
			cr.staticSuperCleaningRoutine();
		} else 
		if (className.equals("ct")) {
			ct.staticSuperCleaningRoutine();
		} else 
		if (className.equals("cu")) {
			cu.staticSuperCleaningRoutine();
		} else 
		if (className.equals("cv")) {
			cv.staticSuperCleaningRoutine();
		} else 
		if (className.equals("cw")) {
			cw.staticSuperCleaningRoutine();
		} else 
		if (className.equals("cx")) {
			cx.staticSuperCleaningRoutine();
		} else 
		if (className.equals("cy")) {
			cy.staticSuperCleaningRoutine();
		} else 
		if (className.equals("cz")) {
			cz.staticSuperCleaningRoutine();
		} else 
		if (className.equals("da")) {
			da.staticSuperCleaningRoutine();
		} else 
		if (className.equals("dd")) {
			dd.staticSuperCleaningRoutine();
		} else 
		if (className.equals("de")) {
			de.staticSuperCleaningRoutine();
		} else 
		if (className.equals("df")) {
			df.staticSuperCleaningRoutine();
		} else 
		if (className.equals("dg")) {
			dg.staticSuperCleaningRoutine();
		} else 
		if (className.equals("dh")) {
			dh.staticSuperCleaningRoutine();
		} else 
		if (className.equals("di")) {
			di.staticSuperCleaningRoutine();
		} else 
		if (className.equals("e")) {
			e.staticSuperCleaningRoutine();
		} else 
		if (className.equals("g")) {
			g.staticSuperCleaningRoutine();
		} else 
		if (className.equals("h")) {
			h.staticSuperCleaningRoutine();
		} else 
		if (className.equals("HandlerUI")) {
			HandlerUI.staticSuperCleaningRoutine();
		} else 
		if (className.equals("i")) {
			i.staticSuperCleaningRoutine();
		} else 
		if (className.equals("k")) {
			k.staticSuperCleaningRoutine();
		} else 
		if (className.equals("l")) {
			l.staticSuperCleaningRoutine();
		} else 
		if (className.equals("n")) {
			n.staticSuperCleaningRoutine();
		} else 
		if (className.equals("p")) {
			p.staticSuperCleaningRoutine();
		} else 
		if (className.equals("q")) {
			q.staticSuperCleaningRoutine();
		} else 
		if (className.equals("r")) {
			r.staticSuperCleaningRoutine();
		} else 
		if (className.equals("t")) {
			t.staticSuperCleaningRoutine();
		} else 
		if (className.equals("u")) {
			u.staticSuperCleaningRoutine();
		} else 
		if (className.equals("v")) {
			v.staticSuperCleaningRoutine();
		} else 
		if (className.equals("w")) {
			w.staticSuperCleaningRoutine();
		} else 
		if (className.equals("x")) {
			x.staticSuperCleaningRoutine();
		} else 
		if (className.equals("y")) {
			y.staticSuperCleaningRoutine();
		} else 
		if (className.equals("z")) {
			z.staticSuperCleaningRoutine();
		} else 
		if (className.equals("pinger")) {
			pinger.staticSuperCleaningRoutine();
		}
	}
}
